/*
 * Maps an entity getter annotated with JoinColumn or JoinColumns to the foreign-key columns of a
 * related mapping. The constructor resolves each join column to the related mapping's getter for
 * the referenced column and wraps it in a CompoundGetter, so column values are read and written
 * through the associated object. The SQL builders append the foreign-key columns, "col = ?" pairs,
 * placeholders and LEFT OUTER JOIN clauses. When the association is eager, column lists and
 * result-set filling also recurse into the related mapping's property mappers under its table
 * abbreviation.
 */
package br.com.talsavel.orm;

import br.com.talsavel.orm.exception.PreparacaoFRMStatementException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

public class AssociationPropertyMapper implements PropertyMapper {

	/**
	 * One getter per join column, filled in the same loop as columnNames, so index k of one
	 * matches index k of the other.
	 */
	private List<Getter> getters;
	private List<String> columnNames;
	/**
	 * True only when a ManyToOne annotation asks for LAZY fetch; it stays false without ManyToOne,
	 * so the child's columns are then selected and filled eagerly.
	 */
	private boolean lazy;
	private boolean generatedValue;
	/**
	 * Mapping of the child getter's return type, found by Mapeamento.get in mapChild and used both
	 * for column lookup and for recursive SQL building.
	 */
	private Mapeamento<?> mapeamentoRelacionado;
	private JoinColumn[] joinColumns;
	/**
	 * Getter on the owning entity that returns the associated object; the two-argument result-set
	 * method invokes it to reach the child.
	 */
	private Method entityChildGetter;

	public AssociationPropertyMapper(Class<?> entityClass, Method entityChildGetter) {
		this.entityChildGetter = entityChildGetter;
		this.generatedValue = entityChildGetter.getAnnotation(GeneratedValue.class) != null;
		this.columnNames = new ArrayList<String>();
		this.getters = new ArrayList<Getter>();
		// mapChild appends to columnNames and getters, so it must run after both lists are
		// created.
		mapChild(entityClass, entityChildGetter);
	}
	
	
	/**
	 * Reads the fetch type, then for each join column records its name and finds, in the related
	 * mapping, the getter for the referenced column. Throws IllegalArgumentException when neither
	 * JoinColumn nor JoinColumns is present. Example: JoinColumn(name = "ID_CLIENTE") with no
	 * referencedColumnName looks up "ID_CLIENTE" in the related mapping and adds one
	 * CompoundGetter.
	 */
	private void mapChild(Class<?> entityClass, Method entityChildGetter) {
		JoinColumns joinColumns = entityChildGetter.getAnnotation(JoinColumns.class);
		JoinColumn joinColumn = entityChildGetter.getAnnotation(JoinColumn.class);
		ManyToOne manyToOne = entityChildGetter.getAnnotation(ManyToOne.class);
		

		if (manyToOne != null) {
			FetchType fetchType = manyToOne.fetch();
			if(fetchType != null){
				this.lazy = fetchType.equals(FetchType.LAZY);
			}
		}
		
		if(joinColumn != null || joinColumns != null){
			// A lone JoinColumn is wrapped in a one-element array so both forms share the loop
			// below; when both annotations are present, JoinColumns wins.
			if (joinColumns == null) {
				this.joinColumns = new JoinColumn[] { joinColumn };
			} else {
				this.joinColumns = joinColumns.value();
			}	
			
			this.mapeamentoRelacionado = Mapeamento.get(entityChildGetter.getReturnType());
			
			for (JoinColumn j : this.joinColumns) {
				columnNames.add(j.name());
				// an unset referencedColumnName defaults to "", meaning the column has the same name
				String referencedColumnName = j.referencedColumnName() == null || j.referencedColumnName().isEmpty() ? j.name() : j.referencedColumnName();
				PropertyMapper propertyMapper = mapeamentoRelacionado.getPropertyMapper(referencedColumnName);
				Getter getter = propertyMapper.getGetter(referencedColumnName);
				// The entity class is the declaring class, so the compound getter reads
				// entity.child.property and its setter writes through the same path.
				this.getters.add(new CompoundGetter(entityClass, entityChildGetter, getter));
			}
		}else{
			throw new IllegalArgumentException("Classe não possui mapeamento esperado.");
		}

	}
	

	@Override
	public void appendColumnName(StringBuilder strb, boolean hasNext, String tn, String separator) {
		Iterator<String> it = this.columnNames.iterator();
		
		while(it.hasNext()){
			String columnName = it.next();
			if(tn != null && ! "".equals(tn)){
				strb.append(tn).append(".");
			}
			strb.append(columnName);
			if(it.hasNext()){
				strb.append(separator);
			}
		}
		
		// Eager associations select the related table's columns as well, prefixed with the related
		// mapping's abbreviation, so the child's values come back in the same row.
		if(this.lazy == false){
			strb.append(separator);
			
			Iterator<PropertyMapper> itPM = this.mapeamentoRelacionado.getPropertyMappers().iterator();
			String childTableAbbreviation = this.mapeamentoRelacionado.getTableAbbreviation();
			while (itPM.hasNext()) {
				PropertyMapper pm = itPM.next();
				// Passing itPM.hasNext() keeps the last child mapper from adding a trailing
				// separator.
				pm.appendColumnName(strb, itPM.hasNext(), childTableAbbreviation, separator);
			}			
		}
		
		if(hasNext){
			strb.append(separator);
		}
	}
	
	@Override
	public int setValueInObjectFromResultSet(Object object, FRMResultSet rs, int index)
			throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SQLException, InstantiationException {
		
		int i = index;
		for (Getter getter : this.getters) {
			Setter setter = getter.getSetter();
			setter.invoke(object, rs.getObject(i, getter.getReturnType()));
			i++;
		}
		return i;
	}
	
	

	@Override
	public void setValueInObjectFromResultSet(Object object, FRMResultSet rs)
			throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SQLException, InstantiationException {
		
		Util.setValueInObjectFromResultSet(rs, object, getters, columnNames);
		
		if(this.lazy == false){
			Object childObject = this.entityChildGetter.invoke(object);
			for (PropertyMapper pm : mapeamentoRelacionado.getPropertyMappers()) {
				pm.setValueInObjectFromResultSet(childObject, rs);
			}
		}
	}

	

	@Override
	public int setValueInFRMStatementFromObject(FRMStatement stmt, Object obj, int index, Set<String> colunasAdicionadas)
			throws IllegalArgumentException, PreparacaoFRMStatementException, IllegalAccessException,
			InvocationTargetException {
		int i = index;
		for (int k = 0; k < columnNames.size(); k++) {
			String columnName = columnNames.get(k);			
			if(! colunasAdicionadas.contains(columnName)){
				colunasAdicionadas.add(columnName);
				
				Getter getter = this.getters.get(k);
				Class<?> returnType = getter.getReturnType();
				if (returnType.equals(String.class)) {
					stmt.setString(i, (String) getter.invoke(obj));
				} else if (returnType.equals(Long.class)) {
					stmt.setLong(i, (Long) getter.invoke(obj));
				} else if (returnType.equals(BigDecimal.class)) {
					stmt.setBigDecimal(i, (BigDecimal) getter.invoke(obj));
				} else if (returnType.equals(Date.class)) {
					stmt.setDate(i, (Date) getter.invoke(obj));
				} else if (returnType.equals(Integer.class)) {
					stmt.setInteger(i, (Integer) getter.invoke(obj));
				} else if (returnType.equals(Boolean.class)) {
					Boolean booleanValue = (Boolean) getter.invoke(obj);
					String stringValue = booleanValue == null ? null : Util.zeroOuUm(booleanValue);
					stmt.setString(i, stringValue);
				} else {
					String msg = String.format("Tipo de Dados não mapeado '%s'.", returnType);
					throw new IllegalArgumentException(msg);
				}
				i++;
			}
		}
		
		
		return i;
	}

	@Override
	public void appendVariableSet(StringBuilder strb, boolean hasNext, String tableAbbreviation, String separator) {
		Iterator<String> it = this.columnNames.iterator();
		
		while(it.hasNext()){
			String columnName = it.next();
			if(tableAbbreviation != null){
				strb.append(tableAbbreviation).append(".");
			}
			strb.append(columnName).append(" = ?");
			if(it.hasNext()){
				strb.append(separator);
			}
		}
		
		if(hasNext){
			strb.append(separator);
		}
		
	}

	@Override
	public void appendJDBCValueMark(StringBuilder strb, boolean hasNext, String separator) {
		int numColumns = this.columnNames.size();
		for (int i = 0; i < numColumns-1; i++) {
			strb.append("?");
			strb.append(separator);
		}
		strb.append("?");
		if(hasNext){
			strb.append(separator);
		}
	}

	@Override
	public boolean isPrimaryKey() {
		return false;
	}
	
	
	@Override
	public void adicionarColunaSelecao(InsertSQL sql) {
		for (String col : this.columnNames) {
			sql.adicionarColuna(col);
		}
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Association Property Mapper for '").append(this.getColumnName()).append("'.").toString();
	}

	/**
	 * Joins the column names with ", " and deletes the final two characters; columns A and B give
	 * "A, B".
	 */
	public String getColumnName() {
		StringBuilder strb = new StringBuilder();
		for (String col : columnNames) {
			strb.append(col).append(", ");
		}
		strb.delete(strb.length()-2, strb.length());
		return strb.toString();
	}

	@Override
	public boolean mapsColumn(String columnName) {
		return columnNames.contains(columnName);
	}

	
	@Override
	public Getter getGetter(String columnName) {
		for (int i = 0; i < columnNames.size(); i++) {
			if(columnNames.get(i).equals(columnName)) return getters.get(i);
		}
		return null;
	}


	@Override
	public boolean isLazy() {
		return lazy;
	}
	
	@Override
	public boolean isGeneratedValue() {
		return generatedValue;
	}

	@Override
	public void appendJoin(StringBuilder strb, boolean hasNext, String tn, String sqlFieldSeparator) {
		strb.append(" LEFT OUTER JOIN ").append(this.mapeamentoRelacionado.getTable()).append(" ").append(this.mapeamentoRelacionado.getTableAbbreviation()).append(" ON ");
		for (JoinColumn j : joinColumns) {
			if(tn != null && ! "".equals(tn)){
				strb.append(tn).append(".");
			}
			strb.append(j.name()).append(" = ");
			// An empty referencedColumnName falls back to the join column's own name, the same
			// rule mapChild uses.
			if(j.referencedColumnName() != null && !j.referencedColumnName().isEmpty()){
				strb.append(mapeamentoRelacionado.getTableAbbreviation()).append(".");
				strb.append(j.referencedColumnName());
			}else{
				strb.append(mapeamentoRelacionado.getTableAbbreviation()).append(".");
				strb.append(j.name());
			}
			strb.append(" AND ");			
		}
		strb.delete(strb.length()-5, strb.length());
		for (PropertyMapper pm : this.mapeamentoRelacionado.getPropertyMappers()) {
			if (!pm.isLazy()) {
				pm.appendJoin(strb, false, this.mapeamentoRelacionado.getTableAbbreviation(), sqlFieldSeparator);
			}
		}
	}
	
}
