package com.melnevio.utility.rfsignaltrackereclair;

import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stateless helpers; strings passed in must not be null.
 */
public class Util {
	public String Right(String txt, int len){
		int textLength = txt.length();
		// A len larger than the text, or negative enough to pass, returns the whole text; e.g.
		// Right("ABC",5) gives "ABC".
		if ((textLength-len)>=0 &&  (textLength-len)<=textLength) {
			return txt.substring(textLength-len, textLength);
		}else{
			return txt;
		}	
	}
	
	public String Left(String txt, int len){
		int textLength = txt.length();
		// Returns the whole text when len is negative or at least the text length.
		if (len>=0 &&  len<textLength) {
			return txt.substring(0, len);
		}else{
			return txt;
		}	
	}	
	
	/**
	 * The distance in kilometres, by the haversine formula, e.g. 1 degree of latitude
	 * gives about 111.19.
	 */
	public double gps2km(double lat_a, double lng_a, double lat_b, double lng_b){
		//Returns the distance between two points measured in KM.
		//Positive latitude values are for N. hemi-sphere, and negative for S. hemi-sphere.
		//Positive longitude values are for E. hemi-sphere, and negative for W. hemi-sphere.
		double R = 6371.0; // earth mean radius in Km
		double dLat = (lat_b - lat_a)*0.017453292519943295; // convert to radians
		double dLon = (lng_b - lng_a)*0.017453292519943295; // convert to radians
		double a = 	Math.sin(dLat/2) * Math.sin(dLat/2) +
				Math.cos((lat_a)*0.017453292519943295) * Math.cos((lat_b)*0.017453292519943295) *
				Math.sin(dLon/2) * Math.sin(dLon/2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		return R * c;
	}
	
	public double msec(double lat1, double lon1, double lat2, double lon2,
			String time1, String time2) {
		//returns a val in m/sec
		//assumes times are in form "d MMM yyyy HH:mm:ss"
		SimpleDateFormat LongFormat = new SimpleDateFormat("d MMM yyyy HH:mm:ss");
		double meters = gps2km( lat1, lon1, lat2,  lon2) *1000;
		double ms = 0.0;
		try {
			Date mTime1 = LongFormat.parse(time1);
			Date mTime2 = LongFormat.parse(time2);
			// Whole seconds only; times under one second apart give 0, and then speed stays 0
			// rather than dividing by zero.
			long sec = Math.abs((mTime1.getTime()-mTime2.getTime())/1000);
			if (sec>0){
				ms = meters/sec;
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return ms;	 
	}	

	public double bearing(double lt1, double ln1, double lt2, double ln2){
	double  lat1 = deg2rad(lt1);
	double  lon1 = deg2rad(ln1);
	double  lat2 = deg2rad(lt2);
	double  lon2 = deg2rad(ln2);
	double y = Math.sin(lon2-lon1) * Math.cos(lat2);
	double x = Math.cos(lat1)*Math.sin(lat2) - Math.sin(lat1)*Math.cos(lat2)*Math.cos(lon2-lon1);
	// atan2 gives -pi..pi, so the result is -180..180 degrees, not 0..360; 90 means east.
	return rad2deg(Math.atan2(y, x) % (2*Math.PI));
	}
	
	public int sng(double s){
		//does sign of number
		if (s==0){
			return 1;}
		else{	
			// Gives 1 or -1; zero counts as positive.
			return (int) (s / Math.sqrt(s*s));
		}	 
	}
	
	public double deg2rad(double angle){
		//Returns the equivalent radian measure for an angle in degrees
		return Math.PI*angle/180.0;		
	}
	
	public double rad2deg(double angle){
		//Returns the equivalent degree measure for an angle in radians
		return 180.0*angle/Math.PI;		
	}	

	public double[] pointRadialDistance(double lat1, double lon1, double bearing, double distance){
		//	  Return final coordinates (lat2,lon2) [in degrees] given initial coordinates
		//	  (lat1,lon1) [in degrees] and a bearing [in degrees] and distance [in km]
		//positive lat is N hemi-sphere
		//negative lat is S hemi-sphere
		//positive lon is E hemi-sphere
		//negative lon is W hemi-sphere
	  double rEarth = 6371.01;                 //     # Earth's radius in km
	  double rlat1 = deg2rad(lat1);
	  double rlon1 = deg2rad(lon1);
	  double rbearing = deg2rad(bearing);
	  // Distance in km becomes an angle in radians on a sphere of 6371.01 km.
	  double rdistance = distance / rEarth;
	  //#radians
	  double rlat = Math.asin( Math.sin(rlat1) * Math.cos(rdistance) + Math.cos(rlat1) * Math.sin(rdistance) * Math.cos(rbearing) );
	  // Longitude is not wrapped and may fall outside -180..180.
	  double rlon = rlon1 + Math.atan2(Math.sin(rbearing) * Math.sin(rdistance) * Math.cos(rlat1), Math.cos(rdistance) - Math.sin(rlat1) * Math.sin(rlat));
	  double latlon[] = {rad2deg(rlat), rad2deg(rlon)};
	  return latlon;
	}

	public boolean clockwise(double initialAngle, double finalAngle){
		//returns true if clocwise distance less than counterclockwise distance
		double delta = ((360 + finalAngle - initialAngle) % 360);
		double revdelta = 360 - delta;
		boolean a = false;
		// Exactly opposite angles (delta 180) return false.
		if (revdelta>delta){
			a=true;
		}
		return a;
	}	

	public double normalizeAngle(double startAngle, double stopAngle){
		//finds angle between A and B in clockwise direction... (A+x=B % 360)
		return ((stopAngle - startAngle + 360) % 360);
	}
	
	public double adjustAngle(double angle, double adjustment){
		//returns angle that has been adjusted by adjustment factor... x+val=y (360)
		return angle + adjustment + 360.0 - ((int) ((angle + adjustment + 360.0) / 360.0)) * 360;
	}	
	
	public float Round(String Rval, int Rpl) {
		  float p = (float)Math.pow(10,Rpl);	
		  float R2val = Float.valueOf(Rval);	
		  R2val = R2val * p;
		  //round
		  int tmp = (int) (R2val + 0.5);
		  return (float)tmp/p;
	}

	public float Round(double Rval, int Rpl) {
		  float p = (float)Math.pow(10,Rpl);	
		  Rval = Rval * p;
		  //round
		  int tmp = (int) (Rval + 0.5);
		  return (float) tmp/p;
	}

	public double Median(double[] array){
		// Sorts the caller's array in place; an empty array throws. For even lengths the lower
		// middle is returned, e.g. length 4 gives index 1.
		float c = array.length;
    	Arrays.sort(array);
		int a = (int) (c/2f+.5)-1;
		if (a<0){
			a=0;
		}			
		return array[a];
	}
	
	public int RSSIColor(int rssi){
		//converts RSSI dBM to a transparent RGB color
		int redColor = 0;
		int blueColor = 0;
		int greenColor = 0;
		int c;
		
		//only red and green are used
		if (rssi>-84){
			// Above -84 dBm red fades by 9 per dB until pure green near -56; below it green rises
			// from 0 at -113 dBm.
			redColor =  (255-((rssi+84)*9));
			if (redColor<0){redColor=0;}
			greenColor = 255;
		}else{
			redColor=255;
			greenColor= 0+(9*(rssi+113));
			if (greenColor>255){greenColor=255;}
		}		
		c =  Color.argb(125, redColor, greenColor, blueColor);
		//grey color for "no connection" -200 dBm
		if (rssi==-200) {
			c =  Color.argb(80, 77, 77, 77);		
		}
		return c;
	}
	
	public float Round(float Rval, int Rpl) {
	  float p = (float)Math.pow(10,Rpl);
	  Rval = Rval * p;
	  int tmp = (int) (Rval + 0.5);
	  return (float) tmp/p;
	}
	
	public String Chop(String line) {
		 int textLength = line.length();
		 // Removes the last character; an empty string comes back unchanged.
		 if (textLength !=0){
			 String chopped = line.substring(0, textLength - 1);
			 line=chopped;
		 }
	     return line;
	}
	
	public boolean isNumeric(String thing){
	    // find() matches a number anywhere, so "a1" counts as numeric.
	    Pattern anyNumberPattern = Pattern.compile("(-?\\d+\\.?\\d*)");
	    Matcher regxAnyNumber = anyNumberPattern.matcher(thing);
	    if(regxAnyNumber.find())
	    	   return true;
	    else
	    	return false;
	}
	    
	public String DMSTodec(String DMS){
		// Seconds must contain a decimal point; otherwise the input is returned unchanged. A
		// degree value of -0 loses its sign.
		Pattern DMSPattern = Pattern.compile("(-?\\d+)\\W(\\d+)\\W(\\d+\\.\\d+)");
	    Matcher regxDMS = DMSPattern.matcher(DMS);
	    String dec="";
	    if(regxDMS.find()){
	    	float D = Float.parseFloat(regxDMS.group(1));
	    	float M = Float.parseFloat(regxDMS.group(2));
	    	float S = Float.parseFloat(regxDMS.group(3));
	    	//convert to lat and lon
	    	float m = (M*60+S)/3600f;
	    	dec = (D < 0 ? D-m : D+m)+"";
	    }else{
	    	dec = DMS;
	    }
	    return dec;
	    
	}
	
	
	public String DecToHex(int num){
		  String value="";  
		  if (num<0){num = 0;}
		  String[] hexidecimal = {"0","1","2","3","4","5","6","7","8",  
			        "9","A","B","C","D","E","F"};  
		  do{  
		   value=hexidecimal[num%16]+value;  
		   num/=16;//update n by dividing it by 16  
		  }  
		  while(num>0);  
		  // Leading 0 plus Right(...,2) pads to two digits; values over 255 keep only the last
		  // two, e.g. 256 gives "00".
		  value = "0"+value;
		  return this.Right(value, 2);
	}
	
	public int  HexToDec(String hex){
	    String[] hexidecimal = {"0","1","2","3","4","5","6","7","8",  
	      "9","A","B","C","D","E","F"};  
		
		  //calculates the decimal value of the given hexadecimal number  
		  int len = hex.length();  
		  int value = 0;  
		  int currentDigit = 0;  
		  //finds the value of one digit of hexadecimal number at a time  
		  //and finally finds the total value of the given hexadecimal number  
		  for(int a = len; a > 0; a--)  
		  {  
			   //reads the digit of hex from right side one by one  
			   //( cd means currentDigit)   
			   String cd = hex.substring(a-1,a);  
			   int hexdigit = 0;  
			   //finds the value of the hexidecimal digits  
			   for(int x = 0; x < 16; x++)  
			   {  
				    // Only uppercase digits match; any other character counts as 0.
				    if(cd.equals(hexidecimal[x]))  
				    {  
				     hexdigit = x;  
				    }  
			   }  
			   value = (int) (value + (Math.pow(16, currentDigit) * hexdigit));  
			   currentDigit++;  
		  }  
		  return value;  		  
	}
	
	public String decToDMS(double d){
	    int D = (int)d;
	    // Minutes and seconds use the absolute value; the sign stays on degrees, so -0.5 prints
	    // with degree 0 and no sign.
	    double m = Math.abs(d-D)*60;
	    int M = (int)m;
	    double s = Math.abs(m-M)*60;
	    return (D+"°"+M+"'"+Round(s,3)+"''");
	}
}
