package app.tv.ui;

public abstract class AdultFilter {
    /**
     * The plus signs are escaped, so 18+ and +18 match as literal text.
     */
    public static final m6.n_2 adultPattern = new m6.n_2(0, "18\\+|\\+18|эротик|взросл|adult|xxx|porn|порно|\bsex|секс|playboy|brazzers|hustler|erotic|hentai|хентай|интим|стриптиз|dorcel|penthouse|visit-?x|red ?light");
}
