// Stand-in for asia.sonix.android.orm.AbatisService of the Abatis ORM library, which no registry
// serves: a small working ORM over android.database.sqlite. Statements are looked up by name among
// the application's string resources (res/values/sql.xml); "initialize" holds the schema, run when
// the database file is first created. A #key# in a statement is replaced by the value of that key
// as a quoted SQL literal (NULL for null). Map values are put in as given, since the callers double
// their quotes themselves; ContentValues (from DAO.makeSqlParam) get their quotes doubled here.
package asia.sonix.android.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AbatisService {

	private static final String TAG = "AbatisService";
	private static final String DB_FILE_NAME = "database.db";
	private static final int DB_VERSION = 1;
	private static final String INIT_SQL_ID = "initialize";
	private static final Pattern PARAMETER = Pattern.compile("#(\\w+)#");

	private static AbatisService instance;

	private final Context context;
	/** One connection, opened once and kept open; every method below is synchronized on it. */
	private final SQLiteDatabase db;

	private AbatisService(Context context) {
		this.context = context;
		this.db = new OpenHelper(context).getWritableDatabase();
	}

	/** One service per application context. */
	public static synchronized AbatisService getInstance(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != appContext) {
			if (instance != null) {
				instance.db.close();
			}
			instance = new AbatisService(appContext);
		}
		return instance;
	}

	/** Rows of the named query, each filled into a new T by column name; never null. */
	public synchronized <T extends DAO> List<T> executeForDAOList(String sqlId, Map<String, Object> params, Class<T> type) {
		String sql = fill(loadSql(context, sqlId), normalize(params, false));
		List<T> rows = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			String[] columns = cursor.getColumnNames();
			Field[] fields = new Field[columns.length];
			for (int i = 0; i < columns.length; i++) {
				fields[i] = findField(type, columns[i]);
			}
			while (cursor.moveToNext()) {
				T row = type.getConstructor().newInstance();
				for (int i = 0; i < columns.length; i++) {
					if (fields[i] != null && !cursor.isNull(i)) {
						setField(row, fields[i], cursor, i);
					}
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new AbatisException(e.getMessage() + " [" + sqlId + "]", e);
		} catch (ReflectiveOperationException e) {
			throw new AbatisException(e.getMessage() + " [" + sqlId + "]", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rows;
	}

	/** The first row of the named statement as column label to value, or null when it gives no row. */
	public synchronized Map<String, Object> executeForMap(String sqlId, Map<String, Object> params) {
		String sql = fill(loadSql(context, sqlId), normalize(params, false));
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			// Moving the cursor runs the statement, so an UPDATE sent this way takes effect as well.
			if (!cursor.moveToFirst()) {
				return null;
			}
			Map<String, Object> row = new HashMap<String, Object>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.put(cursor.getColumnName(i), getValue(cursor, i));
			}
			return row;
		} catch (SQLException e) {
			throw new AbatisException(e.getMessage() + " [" + sqlId + "]", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Runs the named statement; returns the number of rows it changed. */
	public synchronized int execute(String sqlId, Map<String, Object> params) {
		String sql = fill(loadSql(context, sqlId), normalize(params, false));
		SQLiteStatement statement = null;
		try {
			statement = db.compileStatement(sql);
			return statement.executeUpdateDelete();
		} catch (SQLException e) {
			throw new AbatisException(e.getMessage() + " [" + sqlId + "]", e);
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	public int execute(String sqlId) {
		return execute(sqlId, null);
	}

	/** Runs one SQL statement as given. */
	public synchronized void executeSql(String sql) {
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			throw new AbatisException(e.getMessage(), e);
		}
	}

	/** Runs the named statement once per parameter set, in one transaction; a failing one is skipped. */
	public synchronized void executeBatchIgnoreException(String sqlId, ContentValues[] params) {
		String template = loadSql(context, sqlId);
		List<String> sqls = new ArrayList<String>();
		for (ContentValues values : params) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (String key : values.keySet()) {
				map.put(key, values.get(key));
			}
			try {
				sqls.add(fill(template, normalize(map, true)));
			} catch (AbatisException e) {
				Log.w(TAG, e.getMessage());
			}
		}
		executeBatchWithQueryIgnoreException(sqls);
	}

	/** Runs each SQL statement as given, in one transaction; a failing one is skipped. */
	public synchronized void executeBatchWithQueryIgnoreException(List<String> sqls) {
		db.beginTransaction();
		try {
			for (String sql : sqls) {
				try {
					db.execSQL(sql);
				} catch (SQLException e) {
					Log.w(TAG, e.getMessage() + " [" + sql + "]");
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static String loadSql(Context context, String sqlId) {
		int resId = context.getResources().getIdentifier(sqlId, "string", context.getPackageName());
		if (resId == 0) {
			throw new AbatisException("no SQL named " + sqlId);
		}
		return context.getString(resId);
	}

	/** Parameter keys lower-cased, values turned into SQL literals. */
	private static Map<String, String> normalize(Map<String, Object> params, boolean escape) {
		Map<String, String> literals = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				String literal;
				if (value == null) {
					literal = "NULL";
				} else {
					String text = String.valueOf(value);
					literal = "'" + (escape ? text.replace("'", "''") : text) + "'";
				}
				literals.put(entry.getKey().toLowerCase(Locale.ROOT), literal);
			}
		}
		return literals;
	}

	/** One pass over the statement, so a '#' or '$' inside a value is left as it is. */
	private static String fill(String template, Map<String, String> literals) {
		Matcher matcher = PARAMETER.matcher(template);
		StringBuilder sql = new StringBuilder();
		int last = 0;
		while (matcher.find()) {
			String literal = literals.get(matcher.group(1).toLowerCase(Locale.ROOT));
			if (literal == null) {
				throw new AbatisException("no value for " + matcher.group() + " in: " + template);
			}
			sql.append(template, last, matcher.start()).append(literal);
			last = matcher.end();
		}
		return sql.append(template.substring(last)).toString();
	}

	private static Field findField(Class<?> type, String column) {
		for (Field field : type.getFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase(column)) {
				return field;
			}
		}
		return null;
	}

	private static void setField(Object row, Field field, Cursor cursor, int i) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == String.class) {
			field.set(row, cursor.getString(i));
		} else if (type == int.class || type == Integer.class) {
			field.set(row, cursor.getInt(i));
		} else if (type == long.class || type == Long.class) {
			field.set(row, cursor.getLong(i));
		} else if (type == float.class || type == Float.class) {
			field.set(row, cursor.getFloat(i));
		} else if (type == double.class || type == Double.class) {
			field.set(row, cursor.getDouble(i));
		} else if (type == boolean.class || type == Boolean.class) {
			String text = cursor.getString(i);
			field.set(row, "1".equals(text) || Boolean.parseBoolean(text));
		}
	}

	private static Object getValue(Cursor cursor, int i) {
		switch (cursor.getType(i)) {
		case Cursor.FIELD_TYPE_INTEGER:
			return cursor.getLong(i);
		case Cursor.FIELD_TYPE_FLOAT:
			return cursor.getDouble(i);
		case Cursor.FIELD_TYPE_BLOB:
			return cursor.getBlob(i);
		case Cursor.FIELD_TYPE_NULL:
			return null;
		default:
			return cursor.getString(i);
		}
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		private final Context context;

		OpenHelper(Context context) {
			super(context, DB_FILE_NAME, null, DB_VERSION);
			this.context = context;
		}

		/** Creates the schema: the "initialize" statements, separated by ';'. */
		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String statement : loadSql(context, INIT_SQL_ID).split(";")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
		}

		/** There is one version of the schema so far. */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
