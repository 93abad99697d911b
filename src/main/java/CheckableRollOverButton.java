/*
 * Keeps two sets of three images (standard, hover and pressed), one for unchecked and one for
 * checked, and hands the superclass only the set that matches the check state. Each setter stores
 * its URL and forwards it only when its set is active. `setCheck` swaps all three when the state
 * changes, so both sets should be filled first; otherwise the swap passes whatever the fields
 * hold, including null.
 */
import java.beans.PropertyVetoException;
import java.net.MalformedURLException;
import java.net.URL;

import symantec.itools.awt.RollOverButton;

class CheckableRollOverButton extends RollOverButton
{
    public CheckableRollOverButton()
    {
    }

	URL m_standardURL;
	URL m_overURL;
	URL m_downURL;

	URL m_standardCheckURL;
	URL m_overCheckURL;
	URL m_downCheckURL;

	/**
	 * Starts unchecked, so the plain setters apply at once while the check setters only store
	 * their URL.
	 */
	boolean m_check = false;

	public boolean getCheck()
	{
		return m_check;
	}

	public void setCheck(boolean check) 
		throws PropertyVetoException, MalformedURLException
	{
		// A call with the unchanged state does nothing, so repeated calls don't reapply the URLs.
		if (m_check != check) {
			m_check = check;
			if (m_check) {				
				super.setStandardURL(m_standardCheckURL);
				super.setOverURL(m_overCheckURL);
				super.setDownURL(m_downCheckURL);
			} else {
				super.setStandardURL(m_standardURL);
				super.setOverURL(m_overURL);
				super.setDownURL(m_downURL);
			}
		}
	}

	public void setDownCheckURL (URL url) 
		throws PropertyVetoException, MalformedURLException
	{
		m_downCheckURL = url;
		if (m_check) {
			super.setDownURL(m_downCheckURL);
		}
	}

	public void setDownURL (URL url) 
		throws PropertyVetoException, MalformedURLException
	{
		m_downURL = url;
		if (!m_check) {
			super.setDownURL(url);
		}
	}

	public void setOverCheckURL (URL url) 
		throws PropertyVetoException, MalformedURLException
	{
		m_overCheckURL = url;
		if (m_check) {
			super.setOverURL(m_overCheckURL);
		}
	}

	public void setOverURL (URL url) 
		throws PropertyVetoException, MalformedURLException
	{
		m_overURL = url;
		if (!m_check) {
			super.setOverURL(url);
		}
	}

	public void setStandardCheckURL (URL url) 
		throws PropertyVetoException, MalformedURLException
	{
		m_standardCheckURL = url;
		if (m_check) {
			super.setStandardURL(m_standardCheckURL);
		}
	}

	public void setStandardURL (URL url) 
		throws PropertyVetoException, MalformedURLException
	{
		m_standardURL = url;
		if (!m_check) {
			super.setStandardURL(url);
		}
	}
}
