/*
 * Wraps a JDBC ResultSet with readers that return SQL NULL as a null box instead of 0. Its
 * getObject variants pick the JDBC getter from the target Java type, so mapped objects can be
 * filled column by column by index or by label.
 */
package br.com.talsavel.orm;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MarkerFactory;

public class FRMResultSet {

	private static final Logger LOGGER = LoggerFactory.getLogger(FRMResultSet.class);
	private ResultSet rs;

	public FRMResultSet(ResultSet rs){
		this.rs = rs;
	}

	public Integer getInteger(int index) throws SQLException {
		int value = rs.getInt(index);
		// wasNull refers to the last column read, so it must follow getInt directly; without it a
		// NULL column would come back as 0.
		if( rs.wasNull() ){
			return null;
		}
		return value;
	}

	public boolean next() throws SQLException{
		return rs.next();
	}

	public String getString(int index) throws SQLException{
		return rs.getString(index);
	}

	public Date getDate(int index) throws SQLException{
		return rs.getDate(index);
	}

	public Long getLong(int index) throws SQLException{
		// getLong yields 0 for NULL, boxed here; the wasNull check below turns that case into
		// null.
		Long result = rs.getLong(index);
		if( rs.wasNull() ){
			return null;
		}
		return result;
	}

	public BigDecimal getBigDecimal(String column) throws SQLException{
		return rs.getBigDecimal(column);
	}

	public String getString(String columnLabel) throws SQLException{
		return rs.getString(columnLabel);
	}

	public Date getDate(String columnLabel) throws SQLException{
		return rs.getDate(columnLabel);
	}

	public Long getLong(String columnLabel) throws SQLException{
		Long result = rs.getLong(columnLabel);
		if( rs.wasNull() ){
			return null;
		}
		return result;
	}

	public Integer getInteger(String columnLabel) throws SQLException{
		int value = rs.getInt(columnLabel);
		if( rs.wasNull() ){
			return null;
		}
		return value;
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException{
		return rs.getBigDecimal(columnIndex);
	}

	/**
	 * Types are compared with equals, so primitive classes such as int.class, or subclasses, fall
	 * through to the unmapped branch and throw IllegalArgumentException.
	 */
	public Object getObject(int columnIndex, Class<?> returnType) throws SQLException{
		if( returnType.equals(BigDecimal.class) ){
			return rs.getBigDecimal(columnIndex);
		}else if( returnType.equals(String.class) ){
			return rs.getString(columnIndex);
		}else if( returnType.equals(Long.class) ){
			return getLong(columnIndex);
		}else if( returnType.equals(Date.class) ){
			// Read as a timestamp so the time of day is kept, then copied through Calendar into a
			// plain java.util.Date rather than returning the Timestamp subclass.
			Timestamp t = rs.getTimestamp(columnIndex);
			if( t == null ){
				return null;
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(t.getTime());
			return c.getTime();
		}else if( returnType.equals(Integer.class) ){
			return getInteger(columnIndex);
		}else if( returnType.equals(Boolean.class) ){
			// SQL NULL gives null without calling Util.zeroOuUm.
			String stringValue = rs.getString(columnIndex);
			return stringValue == null ? null : Util.zeroOuUm(stringValue);
		}else if( returnType.equals(byte[].class) ){
			return rs.getBytes(columnIndex);
		}else if( returnType.isEnum() ){
			String stringValue = rs.getString(columnIndex);
			try {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				Class<Enum> enumType = (Class<Enum>) returnType;
				@SuppressWarnings({ "unchecked", "rawtypes" })
				Enum<?> e = stringValue == null ? null : Enum.valueOf(enumType, stringValue);
				return e;
			} catch (SecurityException | IllegalArgumentException e) {
				String msg = "Error retrieving column value.";
				LOGGER.error(msg, e);
				throw new SQLException(msg, e);
			}
		}else{
			// Any other type is logged with a FATAL marker and rejected with an unchecked
			// IllegalArgumentException.
			String msg = String.format("Tipo de Dados n\u00e3o mapeado '%s'.", returnType);
			LOGGER.error(MarkerFactory.getMarker("FATAL"), msg );
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Same dispatch as the index version, reading by column label instead.
	 */
	public Object getObject(String columnName, Class<?> returnType) throws SQLException{
		if( returnType.equals(BigDecimal.class) ){
			return rs.getBigDecimal(columnName);
		}else if( returnType.equals(String.class) ){
			return rs.getString(columnName);
		}else if( returnType.equals(Long.class) ){
			return getLong(columnName);
		}else if( returnType.equals(Date.class) ){
			Timestamp t = rs.getTimestamp(columnName);
			if( t == null ){
				return null;
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(t.getTime());
			return c.getTime();
		}else if( returnType.equals(Integer.class) ){
			return getInteger(columnName);
		}else if( returnType.equals(Boolean.class) ){
			String stringValue = rs.getString(columnName);
			return stringValue == null ? null : Util.zeroOuUm(stringValue);
		}else if( returnType.equals(byte[].class) ){
			return rs.getBytes(columnName);
		}else if( returnType.isEnum() ){
			String stringValue = rs.getString(columnName);
			try {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				Class<Enum> enumType = (Class<Enum>) returnType;
				@SuppressWarnings({ "unchecked", "rawtypes" })
				Enum<?> e = stringValue == null ? null : Enum.valueOf(enumType, stringValue);
				return e;
			} catch (SecurityException | IllegalArgumentException e) {
				String msg = "Error retrieving column value.";
				LOGGER.error(msg, e);
				throw new SQLException(msg, e);
			}
		}else{
			String msg = String.format("Tipo de Dados n\u00e3o mapeado '%s'.", returnType);
			LOGGER.error(MarkerFactory.getMarker("FATAL"), msg );
			throw new IllegalArgumentException(msg);
		}
	}
}
