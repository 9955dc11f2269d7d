/*
 * Holds a map position as integer microdegrees, degrees times 1E6, plus an integer altitude, and
 * can be parcelled, serialized, cloned, compared and printed. The parcel form is three ints in
 * latitude, longitude, altitude order, written by writeToParcel and read back in that order by the
 * private constructor through CREATOR.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GeoPoint implements Parcelable,Serializable,Cloneable{

	private int latitude;
	private int longitude;
	private int altitude;
	/**
	 * The cast truncates toward zero: 45.1234567 becomes 45123456 and -45.1234567 becomes
	 * -45123456. Neither public constructor sets altitude, so it stays 0.
	 */
	public GeoPoint(double latitude, double longitude){
		this.latitude = (int)(latitude * 1E6);
		this.longitude = (int)(longitude * 1E6);
	}
	
	public GeoPoint(int latitude, int longitude){
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	private GeoPoint(Parcel in){
		this.latitude = in.readInt();
		this.longitude = in.readInt();
		this.altitude = in.readInt();
	}
	
	public int getLongitude() {
		return this.longitude;
	}

	public int getLatitude() {
		return this.latitude;
	}

	@Override
	public Object clone(){
		return new GeoPoint(this.latitude, this.longitude);
	}
	
	public int describeContents(){
		return 0;
	}
	
	@Override
	public boolean equals(Object compare){
		
		if(compare == null){
			return false;
		}else if(compare == this){
			return true;
		} else {
			if(compare.getClass() == this.getClass()){
				GeoPoint test = (GeoPoint) compare;
				// Equal only for the exact same class with matching latitude, longitude and
				// altitude.
				if(!(test.latitude  != this.latitude || test.longitude != this.longitude || test.altitude != this.altitude)){
					return true;
				}
			}
			return false;
		}
	}
	
	// Equal points hash alike, as hash sets and maps need
	@Override
	public int hashCode(){
		return 31 * (31 * latitude + longitude) + altitude;
	}
	
	@Override
	public String toString(){
		// Converts back to degrees, so 45123456 prints as 45.123456.
		return Double.toString(latitude / 1E6) + "," + Double.toString(longitude / 1E6) + "," + Double.toString(altitude); 
	}
	
	public void writeToParcel(Parcel out, int flags){
		out.writeInt(this.latitude);
		out.writeInt(this.longitude);
		out.writeInt(this.altitude);
	}
	
	public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>(){
		
		@Override
		public GeoPoint createFromParcel(Parcel in){
			return new GeoPoint(in);
		}
		
		@Override
		public GeoPoint[] newArray(int size){
			return new GeoPoint[size];
		}
	};
}
