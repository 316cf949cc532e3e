package com.pelnelio.ide.internal.api.core.html;

/**
 * Represents an HTML table in XHTML 1.0 Transitional format.
 *
 */
public class HtmlTable extends HtmlContainerNode {
	/**
	 * Header cells are written by formatHeader and are not kids, so they don't count toward
	 * children() or isEmptyTree().
	 */
	private HtmlNode[] columnHeaders;

	/**
	 * Creates a table with the given text for each column header.
	 *
	 * @param columns  Any text to assign to the column headers of this table.
	 */
	public HtmlTable(String... columns)
	{
		super("table", "table");
		columnHeaders = new HtmlNode[columns.length];
		for (int i = 0; i < columns.length; i++)
			columnHeaders[i] = new HtmlTableHeader(columns[i]);
	}

	/**
	 * Constructs a table without any column headers.
	 */
	public HtmlTable()
	{
		super("table", "table");
		columnHeaders = new HtmlNode[0];
	}

	/**
	 * Constructs a table with the given nodes as column headers.
	 *
	 * @param columns   Any nodes to use for the column headers of this table.
	 */
	public HtmlTable(HtmlNode... columns)
	{
		super("table", "table");
		// The passed array is stored as is, not copied.
		columnHeaders = columns;
	}

	/**
	 * Returns the number of columns in this table.
	 *
	 * @return  An integer.
	 */
	public int getNumColumns()
	{
		return columnHeaders.length;
	}

	/**
	 * Returns the headers of this table.
	 *
	 * @return  An array of table header cells.
	 */
	public HtmlNode[] getColumnHeaders()
	{
		return columnHeaders;
	}

	@Override
	public boolean isEmptyTree()
	{
		// A table counts as non-empty once it has any row. The base rule would always find rows of
		// text cells empty.
		return kids.isEmpty();
	}

	/**
	 * Adds a row to this table.
	 *
	 * @param nodes Any columns to populate this row with.
	 * @return  The new row.
	 */
	public HtmlTableRow addRow(IHtmlNode... nodes)
	{
		// Every row is named "row", so findChild("row") returns the first row.
		HtmlTableRow row = new HtmlTableRow("row", nodes);
		kids.add(row);

		return row;
	}

	/**
	 * Adds a row to this table with the given columns as text of the objects.
	 *
	 * @param objects List of objects to render in the table
	 * @return  The new row.
	 */
	public HtmlTableRow addRow(Object... objects)
	{
		IHtmlNode[] columns = new IHtmlNode[objects.length];

		for(int i=0; i<columns.length; i++)
		{
			// A null element throws NullPointerException at toString().
			if (objects[i] instanceof IHtmlNode) columns[i] = (IHtmlNode) objects[i];
			else columns[i] = new HtmlText(objects[i].toString());
		}

		// columns is IHtmlNode[], so this call goes to the IHtmlNode... overload rather than back
		// to this method.
		return addRow(columns);
	}

	@Override
	public void formatHeader(StringBuilder result)
	{
		super.formatHeader(result);

		// The header row is written only if there is at least one header. Rows are not checked
		// against getNumColumns().
		if (columnHeaders.length > 0)
		{
			// no attributes
			result.append("<tr>\n");
			for (HtmlNode header : columnHeaders)
			{
				header.format(result);
			}
			result.append("</tr>\n");
		}
	}
}
