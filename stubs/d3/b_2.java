package d3;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad error, under the name
 * the app's callers use.
 */
public class b_2 {
}
