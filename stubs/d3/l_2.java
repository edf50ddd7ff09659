package d3;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: the full-screen content
 * callback, under the name the app's callers use.
 */
public abstract class l_2 {

    /**
     * The ad was dismissed.
     */
    public void b() {
    }

    /**
     * The ad failed to show.
     */
    public void c(b_2 adError) {
    }

    /**
     * The ad was shown.
     */
    public void e() {
    }
}
