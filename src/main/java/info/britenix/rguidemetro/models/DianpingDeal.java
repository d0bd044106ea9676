/*
 * An immutable value for one deal: its station, distance, text and price, as DianpingDealManager
 * parses them from one line of the service's reply.
 */
package info.britenix.rguidemetro.models;

/** One deal near a station, as the deals service answers it. */
public class DianpingDeal {
	private final Station station;
	private final int distance;
	private final String description;
	private final double price;

	/**
	 * Nothing is checked here. The description may hold tabs, because it is the rest of the line.
	 */
	public DianpingDeal(Station station, int distance, String description, double price) {
		this.station = station;
		this.distance = distance;
		this.description = description;
		this.price = price;
	}

	public Station getStation() {
		return station;
	}

	/** In metres from the station. */
	public int getDistance() {
		return distance;
	}

	public String getDescription() {
		return description;
	}

	public double getPrice() {
		return price;
	}
}
