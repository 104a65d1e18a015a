package com.welvotor.ielts.vocabulary.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uses a prebuilt SQLite file from assets, copies it to the databases folder when no usable copy
 * exists, and adds columns on upgrade.
 */
public class AccessDatabaseHelper extends SQLiteOpenHelper {

	// The Android's default system path of your application database.
	private static String DB_PATH = "";

	/**
	 * The asset and the on-device file share this name. A new name finds no existing copy, so the
	 * asset is copied again.
	 */
	private static final String DATABASE_NAME = "ieltsVocsv21.sqlite";
	
	/**
	 * Raising this runs onUpgrade on an existing copy. Add a matching oldVersion block.
	 */
	private static final int DATABASE_VERSION = 7;
	// Vocabulary table name
	public static final String TABLE_VOC = "vocabularies";
	public static final String TABLE_CAT_VOC = "cat_voc";
	
	// Category
	public static final String CAT_TABLE = "categories";

	// Categories Table Columns
	public static final String COLUMN_ID = "id";

	// Vocabulary Table Columns names
	public static final String VOC_EN = "en";
	public static final String VOC_MEAN = "mean";
	public static final String VOC_PRONUN = "pronuciation";
	public static final String VOC_NOTE = "note";
	public static final String VOC_SENTENCE = "sentences";
	public static final String VOC_AUDIO = "audio";
	public static final String VOC_TYPE = "type";
	public static final String VOC_INTROMEAN = "intro_mean";
	public static final String VOC_LIKE = "like";
	// Stories
	public static final String TYPE_TYPE = "type";
	public static final String TYPE_TITLE = "title";
	public static final String TYPE_DESC = "description";

	public static final String STORIES_TYPES_STORYID = "story_id";
	public static final String STORIES_TYPES_TYPEID = "type_id";
	
	public static final String TABLE_STC = "sentences";
	public static final String STC_ID = "id";
	public static final String STC_SENTENCE = "sentence";
	
	public static final String TABLE_STCVOC = "voc_sentence";
	public static final String STCVOC_STCID = "sentence_id";
	public static final String STCVOC_VOCID = "voc_id";
	
	public static final String STORY_CONTENT_EN = "content_en";
	public static final String STORY_VOTE = "vote";
	public static final String STORY_IS_VOTED = "is_voted";

	private SQLiteDatabase mDataBase;
	public SQLiteDatabase myDataBase;
	private final Context mContext;

	public AccessDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// DB_PATH is static and set on each construction. Every path below depends on it, so build
		// a helper before using them.
		DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
		this.mContext = context;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		boolean mDataBaseExist = checkDataBase();
		if (!mDataBaseExist) {
			// Opening and closing through the helper first creates the databases folder, so the
			// copy has a directory to write into.
			this.getReadableDatabase();
			this.close();
			try {
				// Copy the database from assests
				copyDataBase();
			} catch (IOException mIOException) {

				// If the first copy throws, the copy is tried once more with copyDataBase1, which
				// prints errors instead of throwing.
				copyDataBase1();
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		File dbFile = new File(DB_PATH + DATABASE_NAME);
		
		// A file that exists but cannot be opened read-write is deleted and reported as missing,
		// so it gets copied fresh.
		if (dbFile.exists()) {
			try {
				checkDB = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME,
					null, SQLiteDatabase.OPEN_READWRITE);
			} catch (SQLiteException e) {

			}
	 
			if (checkDB != null) {
				checkDB.close();
			}else dbFile.delete();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream mInput = mContext.getAssets().open(DATABASE_NAME);
		// Path to the just created empty db
		String outFileName = DB_PATH + DATABASE_NAME;
		// Open the empty db as the output stream
		OutputStream mOutput = new FileOutputStream(outFileName);
		// transfer bytes from the inputfile to the outputfile
		byte[] mBuffer = new byte[1024];
		int mLength;
		// read returns -1 at end of stream, so the loop stops there and also on a 0-byte read.
		while ((mLength = mInput.read(mBuffer)) > 0) {
			mOutput.write(mBuffer, 0, mLength);
		}
		// Close the streams
		mOutput.flush();
		mOutput.close();
		mInput.close();
	}

	/**
	 * The same copy in 1024-byte chunks, flushing after each chunk. Errors are printed, never
	 * thrown.
	 */
	public void copyDataBase1() {
		byte[] buffer = new byte[1024];
		OutputStream myOutput;
		int length;
		// Open your local db as the input stream
		String outFileName = DB_PATH + DATABASE_NAME;
		InputStream myInput;
		try {
			myInput = mContext.getAssets().open(DATABASE_NAME);

			// transfer bytes from the inputfile to the outputfile
			myOutput = new FileOutputStream(outFileName);
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
				myOutput.flush();
			}
			// Close the streams
			myInput.close();
			myOutput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean openDataBase() throws SQLException {
		String mPath = DB_PATH + DATABASE_NAME;
		// CREATE_IF_NECESSARY makes an empty file when none exists, so true here does not prove
		// the asset was copied.
		mDataBase = SQLiteDatabase.openDatabase(mPath, null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
		return mDataBase != null;
	}

	@Override
	public synchronized void close() {

		// mDataBase is opened outside SQLiteOpenHelper, so it is closed here before the helper's
		// own connection.
		if (mDataBase != null)
			mDataBase.close();
		super.close();
	}

	/**
	 * Left empty because the schema comes from the asset file, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v("database_upgrade", "Upgrade from: " + oldVersion + " to " + newVersion);
		// The blocks add up: a file at version 2 runs every block from 3 through 7, in order.
		if (oldVersion < 3) {
			// Only these three statements and the version 7 block ignore errors. A column already
			// present in blocks 4 to 6 throws out of onUpgrade.
			try{
				db.execSQL("ALTER TABLE \"vocabularies\" ADD 'note' TEXT;");
			} catch (Exception e){               
			    //do nothing - column already added
			}
			try{
				db.execSQL("ALTER TABLE \"vocabularies\" ADD 'tested' INTEGER DEFAULT 0;");
			} catch (Exception e){               
			    //do nothing - column already added
			}
			try{
				db.execSQL("ALTER TABLE \"vocabularies\" ADD 'updated' DATETIME;");
			} catch (Exception e){               
			    //do nothing - column already added
			}
		}
		if (oldVersion < 4) {
			db.execSQL("ALTER TABLE \"vocabularies\" ADD 'learn' INTEGER;");
		} 
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE \"vocabularies\" ADD 'sync' INTEGER;");
			db.execSQL("ALTER TABLE \"vocabularies\" ADD 'numb_vote' INTEGER;");
		}
		if (oldVersion < 6) {
			db.execSQL("ALTER TABLE \"vocabularies\" ADD 'is_pro' INTEGER  DEFAULT 0;");
		}
		
		if (oldVersion < 7) {
			// Both statements share one try. If adding is_pro fails, audio is not added either.
			try {
			db.execSQL("ALTER TABLE \"articles\" ADD 'is_pro' INTEGER  DEFAULT 0;");
			db.execSQL("ALTER TABLE \"articles\" ADD 'audio' TEXT;");
			}catch (Exception e){               
			    //do nothing - column already added
			}
		}
		Log.v("database_upgrade", "Upgrade from: " + oldVersion + " to " + newVersion);
	}
}
