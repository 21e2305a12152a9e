/*
 * Holds one case-insensitive regular expression that matches any of a fixed set of words and
 * fragments in text.
 */
package app.tv.ui;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public abstract class AdultFilter {
    public static final Regex adultPattern = new Regex("18\\+|\\+18|эротик|взросл|adult|xxx|porn|порно|\\bsex|секс|playboy|brazzers|hustler|erotic|hentai|хентай|интим|стриптиз|dorcel|penthouse|visit-?x|red ?light", RegexOption.IGNORE_CASE);
}
