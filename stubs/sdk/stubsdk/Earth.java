// Support for the SDK stand-ins (no vendor class): great-circle distance and bearing between two coordinates.
package stubsdk;

public class Earth {

	static final double RADIUS = 6371000.0;

	/** Haversine distance in metres. */
	public static double distance(double lat1, double lon1, double lat2, double lon2){
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = Math.toRadians(lat2 - lat1);
		double dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Initial bearing from point 1 to point 2 in degrees, 0 = north, clockwise. */
	public static double bearing(double lat1, double lon1, double lat2, double lon2){
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dl = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}
}
