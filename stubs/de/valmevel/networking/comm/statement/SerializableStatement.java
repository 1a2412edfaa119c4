/*
 * Small working replacement for the maker's library de.valmevel.networking, written from its
 * callers.
 */
package de.valmevel.networking.comm.statement;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Eine SQL-Anweisung mit ihren Parametern, die zum Server geschickt und dort als
 * PreparedStatement ausgeführt wird. Parameter lassen sich überschreiben, sodass eine Instanz
 * wiederverwendet werden kann.
 */
public class SerializableStatement implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String sql;
	private final TreeMap<Integer, Object> parameters = new TreeMap<>();

	/**
	 * Erzeugt eine Anweisung.
	 * @param sql Das SQL, Parameter als "?".
	 */
	public SerializableStatement(String sql) {
		this.sql = sql;
	}

	/**
	 * Setzt einen int-Parameter.
	 * @param index Die Nummer des Parameters, ab 1.
	 * @param value Der Wert.
	 */
	public void setInt(int index, int value) {
		parameters.put(index, value);
	}

	/**
	 * Setzt einen long-Parameter.
	 * @param index Die Nummer des Parameters, ab 1.
	 * @param value Der Wert.
	 */
	public void setLong(int index, long value) {
		parameters.put(index, value);
	}

	/**
	 * Setzt einen String-Parameter.
	 * @param index Die Nummer des Parameters, ab 1.
	 * @param value Der Wert, auch null.
	 */
	public void setString(int index, String value) {
		parameters.put(index, value);
	}

	/**
	 * Liefert das SQL der Anweisung.
	 * @return Das SQL.
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * Überträgt die gesetzten Parameter auf ein PreparedStatement.
	 * @param statement Das mit {@link #getSql()} erzeugte PreparedStatement.
	 * @throws SQLException Wenn ein Parameter nicht gesetzt werden kann.
	 */
	public void fill(PreparedStatement statement) throws SQLException {
		for (Map.Entry<Integer, Object> parameter : parameters.entrySet())
			statement.setObject(parameter.getKey(), parameter.getValue());
	}
}
