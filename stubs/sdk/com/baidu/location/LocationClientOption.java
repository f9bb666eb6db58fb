// Stand-in for the Baidu location SDK's LocationClientOption (how fixes are taken; only the scan span changes what the stand-in does).
package com.baidu.location;

/**
 * Only scanSpan is read here; the Baidu client also applies the others, such as the coordinate
 * type.
 */
public class LocationClientOption {
	boolean openGps = false;
	String coorType = "gcj02";
	boolean poiExtraInfo = false;
	String addrType = "";
	/** ms between fixes; below 1000 means a single fix */
	int scanSpan = 0;
	float poiDistance = 0;
	int poiNumber = 0;
	boolean disableCache = false;

	public void setOpenGps(boolean openGps){
		this.openGps = openGps;
	}

	public void setCoorType(String coorType){
		this.coorType = coorType;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo){
		this.poiExtraInfo = poiExtraInfo;
	}

	public void setAddrType(String addrType){
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan){
		this.scanSpan = scanSpan;
	}

	public void setPoiDistance(float poiDistance){
		this.poiDistance = poiDistance;
	}

	public void setPoiNumber(int poiNumber){
		this.poiNumber = poiNumber;
	}

	public void disableCache(boolean disableCache){
		this.disableCache = disableCache;
	}
}
