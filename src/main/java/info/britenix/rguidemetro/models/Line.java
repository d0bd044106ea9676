/*
 * Names a line in three languages, marks whether it is a circle, and keeps its stops in the order
 * they are added. StationManager fills the stops while it reads the city database.
 */
package info.britenix.rguidemetro.models;

import android.content.Context;
import android.database.Cursor;

import info.britenix.rguidemetro.util.CommonUtil;

import java.util.ArrayList;

/** A metro line and its stops in order, from OriSta towards DesSta. */
public class Line {
	private final String name;
	private final String nameZht;
	private final String nameEn;
	private final boolean circle;
	private final String oriStaID;
	private final String desStaID;
	private final ArrayList<LineStation> lineStations = new ArrayList<LineStation>();

	public Line(Cursor c) {
		name = c.getString(c.getColumnIndexOrThrow("Name"));
		nameZht = c.getString(c.getColumnIndexOrThrow("NameZht"));
		nameEn = c.getString(c.getColumnIndexOrThrow("NameEn"));
		circle = c.getInt(c.getColumnIndexOrThrow("Circle")) != 0;
		oriStaID = c.getString(c.getColumnIndexOrThrow("OriStaID"));
		desStaID = c.getString(c.getColumnIndexOrThrow("DesStaID"));
	}

	public void add(LineStation lineStation) {
		lineStations.add(lineStation);
	}

	public int size() {
		return lineStations.size();
	}

	public LineStation get(int i) {
		return lineStations.get(i);
	}

	public String getName(Context context) {
		return CommonUtil.pickName(context, name, nameZht, nameEn);
	}

	public boolean getCircle() {
		return circle;
	}

	public String getOriStaID() {
		return oriStaID;
	}

	public String getDesStaID() {
		return desStaID;
	}
}
