// Stand-in for asia.sonix.android.orm.DAO of the Abatis ORM library, which no registry serves.
// The base of the row holders: AbatisService fills their public fields by column name, and
// makeSqlParam turns those fields back into statement parameters.
package asia.sonix.android.orm;

import android.content.ContentValues;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class DAO {

	/** In-memory search key of a list row (lower-cased by the adapters); never read from SQL. */
	public String tagForList;

	/** Every public non-static field, inherited ones included, keyed by the field name. */
	public ContentValues makeSqlParam() {
		ContentValues values = new ContentValues();
		for (Field field : getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				Object value = field.get(this);
				if (value == null) {
					values.putNull(field.getName());
				} else {
					values.put(field.getName(), String.valueOf(value));
				}
			} catch (IllegalAccessException e) {
				throw new AbatisException(e.getMessage(), e);
			}
		}
		return values;
	}
}
