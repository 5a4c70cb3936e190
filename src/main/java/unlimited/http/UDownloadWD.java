package unlimited.http;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

// reads the list of URLs to download from index.cfm in the applet's code base,
// one URL per line; blank lines and lines starting with # are skipped
public class UDownloadWD extends UDownloadHTTP{
	/**
	 * Name of the URL list file, resolved against the applet's code base.
	 */
	String indexPage = "index.cfm";
	public void getURLs(){
		try{
			if(!isJavaPlugin() && !isMRJ()){
				// On the Microsoft VM these permissions must be asserted before network and file
				// access; the Java Plug-in and MRJ skip this.
				PolicyEngine.assertPermission(PermissionID.NETIO);
				PolicyEngine.assertPermission(PermissionID.FILEIO);
				PolicyEngine.assertPermission(PermissionID.PROPERTY);
				PolicyEngine.assertPermission(PermissionID.EXEC);
			} 
			String codeBase=getCodeBase().toString();
	        // Guarantees exactly one slash between the code base and the index page.
	        if(!codeBase.endsWith("/"))codeBase=codeBase+"/";
			URL url = new URL( codeBase +indexPage );
			URLConnection c = url.openConnection();
			// This header is also sent by the downloads, so the server can tell the request comes
			// from this applet.
			c.setRequestProperty("udownload", "true");
			try ( BufferedReader br = new BufferedReader( new InputStreamReader( c.getInputStream() ) ) ){
				String line ="";
				while ( ( line = br.readLine() ) != null ){
					line = line.trim();
					if (line.startsWith("#")) continue;
					if (line.equals("")) continue;
					// add the url to the list
					urls.addElement(line);
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
}
