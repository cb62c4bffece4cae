/*
 * Persists chat messages in the im_msg table of the DatabaseHelper database, mapping rows to IM
 * beans and back. Messages are grouped by bid and ordered by inputtime. The query methods return
 * the newest message of each bid or pages of 20 per bid. A message's send state is tracked by the
 * pair of msgStatus and msgStatusFlag. The update and delete methods match on that pair, so they
 * only touch a message that is still in the expected state. Every method opens its own connection
 * through getConnection and closes it before returning. The methods are synchronized on the
 * singleton.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.ixvaVia.childTeacher.bean.IM;
import cc.ixvaVia.childTeacher.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IMDAO {

	private static IMDAO dao=null;
	private static final String TAG="<IMDAO>";
	
	
	private IMDAO() {
		super();
	}

	/**
	 * Synchronized lazy creation, so that all callers share one instance and therefore one lock.
	 */
	public static synchronized IMDAO getInstance()
	{
		if (dao==null) {
			dao=new IMDAO();
		}
		return dao;
	}
	
	/**
	 * Opens a new helper and writable database on each call. Any exception is dropped and null is
	 * returned, and callers skip their work in that case.
	 */
	public SQLiteDatabase getConnection() {
		SQLiteDatabase db = null;
		try {
			DatabaseHelper helper = new DatabaseHelper(AppContext
					.getInstance().getApplicationContext());
			db = helper.getWritableDatabase();

		} catch (Exception e) {
		}
		return db;
	}

	/**
	 * 更新数据库的信息
	 * @param srcMsgstatus   原来的发送状态
	 * @param desMsgStatus   更新的发送状态
	 * @param msgStatusFlag  唯一标识
	 */
	public synchronized void updateData(String srcMsgstatus,int desMsgStatus,String msgStatusFlag)
	{
		SQLiteDatabase db = getConnection();
		if (db != null && db.isOpen()) {
			
			ContentValues values = new ContentValues();
			values.put("msgStatus", desMsgStatus);
			
			int id = db.update("im_msg", values, "msgStatus=? AND msgStatusFlag=?", new String[]{srcMsgstatus,msgStatusFlag});
			LogUtils.d(TAG, "更新结果~"+id);
			
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	/**
	 * 更新所有数据
	 * @param srcMsgstatus
	 * @param desMsgStatus
	 * @param im
	 */
	public synchronized void updateData_All(String srcMsgstatus,int desMsgStatus,IM im)
	{
		SQLiteDatabase db = getConnection();
		if (db != null && db.isOpen()) {
			
			ContentValues values = new ContentValues();
			values.put("id", im.getId());
			values.put("text", im.getText());
			values.put("voice", im.getVoice());
			values.put("impact", im.getImpact());
			values.put("voice_time", im.getVoice_time());
			values.put("appType", im.getAppType());
			values.put("inputtime", im.getInputtime());
			values.put("name", im.getName());
			values.put("thumb", im.getThumb());
			values.put("msgStatus", desMsgStatus);
			
			int id = db.update("im_msg", values, "msgStatus=? AND msgStatusFlag=?", new String[]{srcMsgstatus,im.getMsgStatusFlag()});
			LogUtils.d(TAG, "更新结果~"+id);
			
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 删除发送失败的消息
	 * @param srcMsgstatus
	 * @param msgStatusFlag
	 */
	public synchronized void deleteData(int srcMsgstatus,String msgStatusFlag)
	{
		SQLiteDatabase db = getConnection();
		if (db != null && db.isOpen()) {
			
			int id = db.delete("im_msg", "msgStatus=? AND msgStatusFlag=?", new String[]{srcMsgstatus+"",msgStatusFlag});
			LogUtils.d(TAG, "删除结果~"+id);
			
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 插入到自增的id里面
	 * @param bid 合并的id
	 * @param list
	 */
	public synchronized void insertData(String bid,List<IM> list)
	{
		if (list==null||list.size()<=0) {
			return;
		}
		
		SQLiteDatabase db=getConnection();
		if (db != null && db.isOpen()) {
			
			// One ContentValues object is reused for all rows. This works because each iteration
			// puts every key again, so no value carries over from the previous message.
			ContentValues values = new ContentValues();
			
			for(IM im:list)
			{
				values.put("bid", bid);
				values.put("id", im.getId());
				values.put("text", im.getText());
				values.put("voice", im.getVoice());
				values.put("voice_time", im.getVoice_time());
				values.put("impact", im.getImpact());
				values.put("appType", im.getAppType());
				values.put("inputtime", im.getInputtime());
				values.put("name", im.getName());
				values.put("thumb", im.getThumb());
				values.put("msgStatus", im.getMsgStatus());
				values.put("msgStatusFlag", im.getMsgStatusFlag());
				
				// 向数据库里面插入记录
				long id = db.insert("im_msg", null, values);
				if (id!=-1) {
					LogUtils.d(TAG, "IM_MSG插入成功----->"+list.size()+"==="+id);
				}
				else {
					LogUtils.d(TAG, "IM_MSG插入失败----->"+list.size()+"==="+id);
				}
				
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}


	/**
	 * 查询每个bid最后一条消息
	 * @return 消息列表
	 */
	public synchronized List<IM> queryLastData()
	{
		List<IM> list=new ArrayList<IM>();
		
		SQLiteDatabase db = this.getConnection();
		if (db != null && db.isOpen()) {
			
		    // Each row is matched against the maximum inputtime of its own bid. If two rows of one
		    // bid share that maximum, both are returned.
		    Cursor cursor=db.rawQuery("select * FROM im_msg AS m where m.inputtime = (select max(inputtime) from im_msg where bid=m.bid)", null);
		    IM im;
		    // The cursor is used without a null check, unlike the DAO's other reads.
		    while (cursor.moveToNext()) {
				
		    im=new IM();        
			
			im.setAppType(cursor.getString(cursor.getColumnIndex("appType")));
			im.setBid(cursor.getString(cursor.getColumnIndex("bid")));
			im.setId(cursor.getInt(cursor.getColumnIndex("id")));
			im.setImpact(cursor.getInt(cursor.getColumnIndex("impact")));
			im.setInputtime(cursor.getString(cursor.getColumnIndex("inputtime")));
			im.setName(cursor.getString(cursor.getColumnIndex("name")));
			im.setText(cursor.getString(cursor.getColumnIndex("text")));
			im.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			im.setVoice(cursor.getString(cursor.getColumnIndex("voice")));
			im.setVoice_time(cursor.getInt(cursor.getColumnIndex("voice_time")));
			
			im.setMsgStatus(cursor.getInt(cursor.getColumnIndex("msgStatus")));
			im.setMsgStatusFlag(cursor.getString(cursor.getColumnIndex("msgStatusFlag")));
			
			list.add(im);
			
			
		    }
			 if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			if (db != null && db.isOpen())
				db.close();
			}
			return list;
		 
	}
	

	
	/**
	 * 根据bid查询通讯列表数据(后20条,合并后)
	 * @param bid
	 * @return 通讯列表数据
	 */
	public synchronized List<IM> queryDataById(String bid) {
		
		List<IM> list = new ArrayList<IM>();
		
		SQLiteDatabase db = this.getConnection();
		if (db != null && db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"SELECT * FROM (SELECT * FROM im_msg WHERE bid=? ORDER BY inputtime DESC  LIMIT 20) AS temp ORDER BY temp.inputtime ASC",
					new String[] { bid });
	
			IM im;
			while (cursor.moveToNext()) {
				
				// The bid column is not copied onto the IM, so callers already know the bid they
				// asked for.
				im=new IM();
				im.setAppType(cursor.getString(cursor.getColumnIndex("appType")));
				im.setId(cursor.getInt(cursor.getColumnIndex("id")));
				im.setImpact(cursor.getInt(cursor.getColumnIndex("impact")));
				im.setInputtime(cursor.getString(cursor.getColumnIndex("inputtime")));
				im.setName(cursor.getString(cursor.getColumnIndex("name")));
				im.setText(cursor.getString(cursor.getColumnIndex("text")));
				im.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
				im.setVoice(cursor.getString(cursor.getColumnIndex("voice")));
				im.setVoice_time(cursor.getInt(cursor.getColumnIndex("voice_time")));
				
				im.setMsgStatus(cursor.getInt(cursor.getColumnIndex("msgStatus")));
				im.setMsgStatusFlag(cursor.getString(cursor.getColumnIndex("msgStatusFlag")));
				
				list.add(im);

			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen())
				db.close();

		}
		return list;
		
	}
	/**
	 * 根据bid和inputtime查询通讯列表数据(20条)
	 * @param bid
	 * @param inputtime
	 * @return 通讯列表数据
	 */
	public synchronized List<IM> queryDataByIdAndInputtime(String bid,String inputtime) {
		
		List<IM> list = new ArrayList<IM>();
		
		SQLiteDatabase db = this.getConnection();
		if (db != null && db.isOpen()) {
			// Returns at most 20 rows for the bid with inputtime before the given value: the newest
			// of them, ordered oldest to newest.
			Cursor cursor = db.rawQuery(
					"SELECT * FROM (SELECT * FROM im_msg WHERE bid=? AND inputtime<? ORDER BY inputtime DESC LIMIT 20) AS temp ORDER BY temp.inputtime ASC",
					new String[] { bid,inputtime });
	
			IM im;
			while (cursor.moveToNext()) {
				im=new IM();
				im.setAppType(cursor.getString(cursor.getColumnIndex("appType")));
				im.setId(cursor.getInt(cursor.getColumnIndex("id")));
				im.setImpact(cursor.getInt(cursor.getColumnIndex("impact")));
				im.setInputtime(cursor.getString(cursor.getColumnIndex("inputtime")));
				im.setName(cursor.getString(cursor.getColumnIndex("name")));
				im.setText(cursor.getString(cursor.getColumnIndex("text")));
				im.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
				im.setVoice(cursor.getString(cursor.getColumnIndex("voice")));
				im.setVoice_time(cursor.getInt(cursor.getColumnIndex("voice_time")));
				
				im.setMsgStatus(cursor.getInt(cursor.getColumnIndex("msgStatus")));
				im.setMsgStatusFlag(cursor.getString(cursor.getColumnIndex("msgStatusFlag")));
				list.add(im);

			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen())
				db.close();

		}
		return list;
		
	}
	
	
	/**
	 * 查询到数据库里面的所有的记录
	 * @return 所有消息
	 */
	public synchronized List<IM> queryAllData()
	{
		List<IM> list = new ArrayList<IM>();
		
		SQLiteDatabase db = this.getConnection();
		if (db != null && db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"SELECT * FROM im_msg",
					null);
			
			IM im;
			while (cursor.moveToNext()) {
				
				im=new IM();
				
				im.setAppType(cursor.getString(cursor.getColumnIndex("appType")));
				im.setId(cursor.getInt(cursor.getColumnIndex("id")));
				im.setImpact(cursor.getInt(cursor.getColumnIndex("impact")));
				im.setInputtime(cursor.getString(cursor.getColumnIndex("inputtime")));
				im.setName(cursor.getString(cursor.getColumnIndex("name")));
				im.setText(cursor.getString(cursor.getColumnIndex("text")));
				im.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
				im.setVoice(cursor.getString(cursor.getColumnIndex("voice")));
				im.setVoice_time(cursor.getInt(cursor.getColumnIndex("voice_time")));
				im.setMsgStatus(cursor.getInt(cursor.getColumnIndex("msgStatus")));
				im.setMsgStatusFlag(cursor.getString(cursor.getColumnIndex("msgStatusFlag")));
				list.add(im);

			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen())
				db.close();

		}
		return list;
	}
	
	/**
	 * 根据name 和 图像地址 更新所有自己的通讯列表的头像
	 * @param name
	 * @param thumb
	 */
	public synchronized void  updateAllThumb(String name,String thumb){
		SQLiteDatabase db = this.getConnection();
		if (db != null && db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("thumb",thumb);
			// 向数据库里面更新记录
			int id = db.update("im_msg", values,"name=? AND appType=? AND (thumb IS NULL OR thumb !=?)",new String[]{name,"teacher",thumb});
			LogUtils.d(TAG, "更新所有自己的头像----->"+id);
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

	}
	/**
	 * 更新所有消息的状态
	 * @param srcMsgstatus
	 * @param tarMsgstatus
	 */
	public synchronized void updateAllData(int srcMsgstatus,int tarMsgstatus)
	{
		SQLiteDatabase db = getConnection();
		if (db != null && db.isOpen()) {
			
			ContentValues values = new ContentValues();
			values.put("msgStatus", tarMsgstatus);
			
			int id = db.update("im_msg", values, "msgStatus=?",  new String[]{srcMsgstatus+""});
			LogUtils.d(TAG, "更新所有状态----->"+id);
			
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

}
