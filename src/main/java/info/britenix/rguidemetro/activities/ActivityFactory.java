/*
 * Static slots that Favorite and the search screen use to reach the MetroMap instance.
 */
package info.britenix.rguidemetro.activities;

/** The screens that other screens reach. */
public class ActivityFactory {
	public static MetroMap metroMap;
	public static BriteNixLoading britenixLoading;
}
