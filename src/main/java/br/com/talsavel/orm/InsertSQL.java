/*
 * Builds INSERT text from an owner, a table and an ordered list of distinct columns, with one "?"
 * per column. For example, columns a and b give "INSERT INTO " + owner + tabela + " (a, b) VALUES
 * (?, ?)".
 */
package br.com.talsavel.orm;

import java.util.ArrayList;
import java.util.List;

public class InsertSQL
{
	private String owner;
	private String tabela;
	private List<String> colunas;

	public InsertSQL()
	{
		this.colunas = new ArrayList<String>();
	}

	public void adicionarColuna(String nomeColuna)
	{
		// Duplicates are dropped, so the placeholder count equals the distinct column count, and
		// insertion order is kept.
		if (!this.colunas.contains(nomeColuna))
		{
			this.colunas.add(nomeColuna);
		}
	}

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public String getTabela()
	{
		return tabela;
	}

	public void setTabela(String tabela)
	{
		this.tabela = tabela;
	}

	@Override
	public String toString()
	{
		// owner is written directly before the table name with nothing between them, so any
		// separator belongs in owner.
		StringBuilder strb = new StringBuilder("INSERT INTO ")
		.append(this.owner).append(this.tabela).append(" (");
		int length = this.colunas.size();
		for (int i = 0; i < length - 1; i++)
		{
			strb.append(this.colunas.get(i));
			strb.append(", ");
		}
		// At least one column must have been added; with none, get(-1) throws
		// IndexOutOfBoundsException.
		strb.append(this.colunas.get(length - 1));
		strb.append(") VALUES (");
		for (int i = 0; i < length - 1; i++)
		{
			strb.append("?, ");
		}
		strb.append("?)");
		return strb.toString();
	}

}
