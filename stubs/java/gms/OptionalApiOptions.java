// Stand-in for play-services-base's Api.ApiOptions.Optional (not served here), as DefaultOptions implements it.
package gms;

public interface OptionalApiOptions {}
