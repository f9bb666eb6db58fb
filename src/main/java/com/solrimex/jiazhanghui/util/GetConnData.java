/*
 * Stores favourite topics and the latest position in an app-private SQLite database managed by
 * SQLiteOpenHelper, and reads province, city and district rows from a separate database file on
 * external storage. Topics go in as blobs made by Tool.serialize and come back page by page
 * through Tool.deserialize, with the topic id used as the key for isFavourite and deleteTopic.
 * insertPos empties the position table before each insert, so getGeo normally sees a single row.
 * Region lookups open and close the external file on every call and read columns by position, not
 * by name.
 */
package com.solrimex.jiazhanghui.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.solrimex.jiazhanghui.model.City;
import com.solrimex.jiazhanghui.model.District;
import com.solrimex.jiazhanghui.model.Geo;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.model.Province;

import java.util.ArrayList;

public class GetConnData extends SQLiteOpenHelper{
	
	static final int DATABASE_VERSION=1;
	static final String DATABASE_NAME="jiazhanghui";
	static final String TABLE_TOPIC="topic";
	static final String TABLE_POS="pos";
	static final String INFO="info";
	static final String TOPIC_ID="topic_id";
	static final String _ID="_id";
	static final String P_TIME="time";
	static final String Latitude="latitude";
	static final String Lontitude="lontitude";
	static final String CityCode="citycode";
	static final String Radius="radius";
	static final String Derect="derect";
	Context context=null;
	public static GetConnData gcData=null;
	
	/**
	 * Each call constructs a fresh helper and overwrites gcData, so the synchronized methods lock
	 * only on the instance they are called on.
	 */
	public static synchronized GetConnData getInstance(Context context){
		gcData=new GetConnData(context);
		return gcData;
	}
	
	private GetConnData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context=context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// topic_id has no unique constraint, so inserting the same topic twice stores two rows;
		// isFavourite still returns true and deleteTopic removes both.
		String sql="create table if not exists "+TABLE_TOPIC+"("+_ID+" integer primary key autoincrement not null, "
				+INFO+" blob, "+TOPIC_ID+" text)";
		db.execSQL(sql);
		// getGeo reads this table by column index, so the column order here (_id, time, latitude,
		// lontitude, citycode, radius, derect) must stay in step with it.
		sql="create table if not exists "+TABLE_POS+"("+_ID+" integer primary key autoincrement not null, "
				+P_TIME+" text, "+Latitude+" text,"+Lontitude+" text, "+CityCode+" int, "+Radius+" text, "
						+Derect+" text)";
		db.execSQL(sql);
	}

	/**
	 * onCreate runs only when the database file is first created, and "if not exists" leaves
	 * existing tables alone, so a changed schema never reaches an installed database through this
	 * empty method.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public synchronized void insertTopic(KETopic keTopic){
		ContentValues cv=new ContentValues(1);
		byte[] infoByte=Tool.serialize(keTopic);
		cv.put(INFO, infoByte);
		cv.put(TOPIC_ID, keTopic.getId());
		SQLiteDatabase db=getWritableDatabase();
		// The transaction wraps a single insert; setTransactionSuccessful must come before
		// endTransaction or the insert is rolled back.
		db.beginTransaction();
		db.insert(TABLE_TOPIC, null, cv);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public synchronized void deleteTopic(KETopic keTopic){
		SQLiteDatabase db=getWritableDatabase();
		db.delete(TABLE_TOPIC, "topic_id=?", new String[]{keTopic.getId()});
		db.close();
	}
	
	public synchronized ArrayList<KETopic> getTopicList(String start){
		ArrayList<KETopic> keTopic = new ArrayList<KETopic>();
		SQLiteDatabase db=getReadableDatabase();
		// The limit clause reads rows in table order in pages of ten from offset start; for
		// example, start "20" returns rows 21 to 30.
		Cursor cs=db.query(TABLE_TOPIC, new String[]{INFO}, null, null, null, null, null, start+", 10");
		cs.moveToFirst();
		for(int i=0;i<cs.getCount();i++){
			cs.moveToPosition(i);
			keTopic.add(Tool.deserialize(cs.getBlob(0)));
		}
		cs.close();
		db.close();
		return keTopic;
	}
	
	public boolean isFavourite(String topicId){
		SQLiteDatabase db=getReadableDatabase();
		// Any matching row, whatever the count, marks the topic as a favourite.
		Cursor cs=db.query(TABLE_TOPIC, null, "topic_id=?", new String[]{topicId}, null, null, null);
		cs.moveToFirst();
		int count=cs.getCount();
		cs.close();
		db.close();
		return (count!=0);
	}
	
	public ArrayList<Province> getProvince(){
		ArrayList<Province> list = new ArrayList<Province>();
		// openOrCreateDatabase creates an empty file when none exists, and the query then throws;
		// only this method catches that and returns the list as filled so far.
		String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/jiazhanghui"; 
		try{
			String DATABASE_FILENAME = "jiazhanghui.db";
			SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(DATABASE_PATH+"/"+DATABASE_FILENAME, null);
			Cursor cs=db.query("province", null, null, null, null, null, null);
			cs.moveToFirst();
			for(int i=0;i<cs.getCount();i++){
				cs.moveToPosition(i);
				// Relies on province column order: index 0 and index 6 are read as ints, and index
				// 1 as the name.
				Province prov = new Province(cs.getInt(0), cs.getString(1), cs.getInt(6));
				list.add(prov);
			}
			cs.close();
			db.close();
			return list;
		}catch(Exception e){
			return list;
		}
	}
	
	public ArrayList<City> getCity(int provinceId){
		ArrayList<City> list = new ArrayList<City>();
		String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/jiazhanghui"; 
		String DATABASE_FILENAME = "jiazhanghui.db";
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(DATABASE_PATH+"/"+DATABASE_FILENAME, null);
		Cursor cs=db.query("city", null, "provinceId=?", new String[]{String.valueOf(provinceId)}, null, null, null);
		cs.moveToFirst();
		for(int i=0;i<cs.getCount();i++){
			cs.moveToPosition(i);
			City city = new City(cs.getInt(0),cs.getString(1),cs.getInt(2));
			list.add(city);
		}
		cs.close();
		db.close();
		return list;
	}
	
	public ArrayList<District> getDistrict(int cityId, boolean isZhiXia){
		ArrayList<District> list = new ArrayList<District>();
		String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/jiazhanghui"; 
		String DATABASE_FILENAME = "jiazhanghui.db";
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(DATABASE_PATH+"/"+DATABASE_FILENAME, null);
		Cursor cs;
		// When isZhiXia is true, the argument is matched against the provinceId column, so callers
		// pass a province id in that case.
		if(isZhiXia){
			cs=db.query("district", null, "provinceId=?", new String[]{String.valueOf(cityId)}, null, null, null);
		}else{
			cs=db.query("district", null, "cityId=?", new String[]{String.valueOf(cityId)}, null, null, null);
		}
		cs.moveToFirst();
		for(int i=0;i<cs.getCount();i++){
			cs.moveToPosition(i);
			District district = new District(cs.getInt(0), cs.getString(1), cs.getInt(4), cs.getInt(6));
			list.add(district);
		}
		cs.close();
		db.close();
		return list;
	}
	
	/**
	 * Each name that is found is followed by a space, and another space comes before districtName;
	 * for example, "A", "B" and "C" give "A B  C", while with neither row found the result is "
	 * C".
	 */
	public String getPCD(int cityId, int provinceId, String districtName){
		String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/jiazhanghui"; 
		String DATABASE_FILENAME = "jiazhanghui.db";
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(DATABASE_PATH+"/"+DATABASE_FILENAME, null);
		String result="";
		Cursor cs1 = db.query("province", null, "id=?", new String[]{String.valueOf(provinceId)}, null, null, null);
		cs1.moveToFirst();
		if(cs1.getCount()!=0){
			result += cs1.getString(1)+" ";
		}
		Cursor cs2 = db.query("city", null, "id=?", new String[]{String.valueOf(cityId)}, null, null, null);
		cs2.moveToFirst();
		if(cs2.getCount()!=0){
			result += cs2.getString(1)+" ";
		}
		cs2.close();cs1.close();
		db.close();
		result+=" "+districtName;
		return result;
	}

	/**
	 * Looks up the district name by id, adding a trailing space, then closes this handle before
	 * getPCD opens the file again; a missing district gives getPCD an empty name.
	 */
	public String getPCD_setting(int cityId, int provinceId, int districtId) {
		String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/jiazhanghui"; 
		String DATABASE_FILENAME = "jiazhanghui.db";
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(DATABASE_PATH+"/"+DATABASE_FILENAME, null);
		String name = "";
		Cursor cs1 = db.query("district", null, "id=?", new String[]{String.valueOf(districtId)}, null, null, null);
		cs1.moveToFirst();
		if(cs1.getCount()!=0){
			name = cs1.getString(1)+" ";
		}
		cs1.close();
		db.close();
		String pcd = getPCD(cityId,provinceId, name);
		return pcd;
	}
	
	// Keeps only the most recent position: existing rows are cleared before inserting
	public synchronized void insertPos(String time, String latitude, String lontitude, int cityCode, String radius, String derect) {
		// The read handle is closed before a write handle is opened.
		SQLiteDatabase db_r = getReadableDatabase();
		Cursor cs = db_r.query(TABLE_POS, null, null, null, null, null, null);
		cs.moveToFirst();
		int count = cs.getCount();
		cs.close();
		db_r.close();
		// Clearing first keeps only the newest position row in the table.
		if(count>0){
			SQLiteDatabase db_w = getWritableDatabase();
			db_w.delete(TABLE_POS, null, null);
			db_w.close();
		}
		SQLiteDatabase db_w = getWritableDatabase();
		String sql = "insert into "+TABLE_POS+"("+P_TIME+","+Latitude+","+Lontitude+","+CityCode+","+Radius+","
						+Derect+") values(?,?,?,?,?,?)";
		db_w.execSQL(sql, new Object[]{time, latitude, lontitude, cityCode, radius, derect});
		db_w.close();
	}
	
	public synchronized Geo getGeo(){
		SQLiteDatabase db_r = getReadableDatabase();
		// Sorting by _id descending puts the newest row first, even if more than one exists; an
		// empty table yields null.
		Cursor cs = db_r.query(TABLE_POS, null, null, null, null, null, "_id desc");
		cs.moveToFirst();
		Geo geo = null;
		if(cs.getCount()>0){
			geo = new Geo();
			geo.setTime(cs.getString(1));
			geo.setLatitude(cs.getString(2));
			geo.setLontitude(cs.getString(3));
			geo.setCityCode(cs.getInt(4));
			geo.setRadius(cs.getString(5));
			geo.setDerect(cs.getString(6));
		}
		cs.close();
		db_r.close();
		return geo;
	}
}
