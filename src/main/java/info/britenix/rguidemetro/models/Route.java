/*
 * A mutable holder that pairs a Line with the LineStation where its leg begins; both stay null
 * until set.
 */
package info.britenix.rguidemetro.models;

/** The leg of a route being built: its line and the stop where it starts. */
public class Route {
	private Line line;
	private LineStation lineStation;

	public void setLine(Line line) {
		this.line = line;
	}

	public Line getLine() {
		return line;
	}

	public void setLineStation(LineStation lineStation) {
		this.lineStation = lineStation;
	}

	public LineStation getLineStation() {
		return lineStation;
	}
}
