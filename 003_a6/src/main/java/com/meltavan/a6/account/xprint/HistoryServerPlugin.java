/*
 * Keeps a plain-text list of server names, one per line, in a file under the web root, and offers
 * it as lookup items. readFile loads the non-blank lines into a set, so duplicates collapse and
 * file order is lost. addServer reads the set, adds one entry and rewrites the whole file.
 * getListItems filters the set by substring.
 */
package com.meltavan.a6.account.xprint;

import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.fetcher.ReferFetcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HistoryServerPlugin extends ReferFetcher
{

	private static final String FILE = ProductInfo.getWebRealPath() + "supantemplate/server";

	@Override
	protected String filteRules()
	{
		return null;
	}

	@Override
	public Map getAffix(String key, String value)
	{
		return null;
	}

	@Override
	public List<Map> getListItems(AbstractForm form, DataMsgBus bus, String code)
	{
		Set<String> serverList = readFile();
		List<Map> result = new ArrayList<Map>();
		if (serverList != null && !serverList.isEmpty())
		{
			for (String server : serverList)
			{
				// Matching is a case-sensitive substring test. For example, code "prod" matches
				// both "prod-01" and "x-prod", and an empty code matches every entry.
				if (server.contains(code))
				{
					// The same string goes into code, name and value, so the chosen item carries
					// the server text itself.
					Map m = new HashMap();
					m.put("code", server);
					m.put("name", server);
					m.put("value", server);
					result.add(m);
				}
			}
		}
		return result;
	}

	public static Set<String> readFile()
	{
		File file = new File(FILE);
		Set<String> serverList = new HashSet<String>();
		// A missing file gives an empty set, not null.
		if (file.exists())
		{
			BufferedReader in = null;
			try
			{
				in = new BufferedReader(new FileReader(file));
				String str = null;
				while ((str = in.readLine()) != null)
				{
					// Only blank lines are skipped, so surrounding spaces on a kept line stay part
					// of the entry.
					if (StringUtil.isNotBlank(str))
						serverList.add(str);
				}
			}
			catch (Exception e)
			{
				// On a read error, whatever lines were read so far are still returned.
				e.printStackTrace();
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		return serverList;
	}

	/**
	 * Class-level locking keeps two concurrent adds from both reading the old file and overwriting
	 * each other's entry.
	 */
	public static synchronized void addServer(String server)
	{
		Set<String> serverList = readFile();
		serverList.add(server);
		saveFile(serverList);
	}

	public static void saveFile(Set<String> serverList)
	{
		// A null or empty set leaves the file untouched, so the list can never be emptied through
		// this method.
		if (serverList == null || serverList.isEmpty())
			return;
		BufferedWriter out = null;
		try
		{
			// FileWriter truncates the file, so the set passed in must be the complete list.
			out = new BufferedWriter(new FileWriter(FILE));
			for (String server : serverList)
			{
				if (StringUtil.isNotBlank(server))
				{
					out.write(server);
					out.newLine();
				}
			}
			out.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
}
