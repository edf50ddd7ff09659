package d6;

/**
 * Stand-in for the User Messaging Platform consent SDK, which no registry here serves: a consent form error,
 * under the name the app's callers use.
 */
public class e_2 {
}
