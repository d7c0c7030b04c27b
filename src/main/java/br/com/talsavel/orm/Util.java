/*
 * Helpers for the ORM: they convert between Booleans and the "1"/"0" text or int form, format
 * dates, and fill an object from a result set row through paired getters and column names.
 */
package br.com.talsavel.orm;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Classe com várias funções utilitárias.
 */
public class Util {

	private static final String FMT_DATA_YYYY_MM_DD = "yyyy-MM-dd";

	/**
	 * The value must not be null, because the ternary unboxes it.
	 */
	public static String zeroOuUm(Boolean value) {
		return value ? "1" : "0";
	}

	/**
	 * Only exactly 1 counts as true, so 2 or -1 return false.
	 */
	public static Boolean zeroOuUm(int value) {
		if (value == 1)
			return true;
		return false;
	}

	/**
	 * Null or any text other than "1" gives false.
	 */
	public static Boolean zeroOuUm(String value) {
		return "1".equals(value);
	}

	public static String dateToStringWithDashes(Date data) {
		// A new formatter is made on each call, so no formatter state is shared between calls.
		SimpleDateFormat sdf = new SimpleDateFormat(FMT_DATA_YYYY_MM_DD);
		return sdf.format(data);
	}

	public static void setValueInObjectFromResultSet(FRMResultSet rs, Object object, List<Getter> getters,
			List<String> columnNames) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, InstantiationException, SQLException {
		// Getters and column names are paired by index, so columnNames must be at least as long as
		// getters.
		for (int i = 0; i < getters.size(); i++) {
			Getter getter = getters.get(i);
			String columnName = columnNames.get(i);
			Setter setter = getter.getSetter();
			setter.invoke(object, rs.getObject(columnName, getter.getReturnType()));
		}
	}
}
