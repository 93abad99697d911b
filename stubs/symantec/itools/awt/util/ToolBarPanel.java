// Stand-in for the ToolBarPanel of the symantec.itools.awt GUI library, which no registry serves:
// only the members this project calls.
package symantec.itools.awt.util;

import java.awt.Panel;

/**
 * A panel that keeps its buttons where their setBounds puts them.
 */
public class ToolBarPanel extends Panel
{
	public ToolBarPanel()
	{
		super(null);
	}
}
