/*
 * An immutable record built from one row of a city database's City table. It holds the version,
 * the currency, the fare rates and the travel card name in three languages, one of which is chosen
 * by locale on read.
 */
package info.britenix.rguidemetro.models;

import android.content.Context;
import android.database.Cursor;

import info.britenix.rguidemetro.util.CommonUtil;

/**
 * One city's record from the City table of its data. A rate of 0 means the city has no such
 * ticket.
 */
public class City {
	/**
	 * DownloadManager keys its map of cities by this value.
	 */
	private final int cityID;
	private final String localVersion;
	private final String currency;
	private final float rateConce;
	private final float rateCard;
	private final float rateCardConce;
	private final float rateStudent;
	private final String cardName;
	private final String cardNameZht;
	private final String cardNameEn;

	/**
	 * Reads the cursor's current row, so the caller must already have moved the cursor onto a row.
	 * Any missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public City(Cursor c) {
		cityID = c.getInt(c.getColumnIndexOrThrow("CityID"));
		localVersion = c.getString(c.getColumnIndexOrThrow("Version"));
		currency = c.getString(c.getColumnIndexOrThrow("Currency"));
		rateConce = c.getFloat(c.getColumnIndexOrThrow("RateConce"));
		rateCard = c.getFloat(c.getColumnIndexOrThrow("RateCard"));
		rateCardConce = c.getFloat(c.getColumnIndexOrThrow("RateCardConce"));
		rateStudent = c.getFloat(c.getColumnIndexOrThrow("RateStudent"));
		cardName = c.getString(c.getColumnIndexOrThrow("CardName"));
		cardNameZht = c.getString(c.getColumnIndexOrThrow("CardNameZht"));
		cardNameEn = c.getString(c.getColumnIndexOrThrow("CardNameEn"));
	}

	public int getCityID() {
		return cityID;
	}

	public String getLocalVersion() {
		return localVersion;
	}

	public String getCurrency() {
		return currency;
	}

	public float getRateConce() {
		return rateConce;
	}

	public float getRateCard() {
		return rateCard;
	}

	public float getRateCardConce() {
		return rateCardConce;
	}

	public float getRateStudent() {
		return rateStudent;
	}

	/**
	 * Under a zh_TW locale this returns CardNameZht, under plain English CardNameEn, and otherwise
	 * CardName.
	 */
	public String getCardName(Context context) {
		return CommonUtil.pickName(context, cardName, cardNameZht, cardNameEn);
	}
}
