/*
 * Generic entity processor, registered by AppServer as the default bean class, bound to a dotted
 * key that names its properties file. The constructor rejects any key with no matching file or
 * classpath resource.
 */
package telrofen.admin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import telrofen.util.StringUtil;

public class DefaultEntityProcessor extends AppEntityProcessor {
    public DefaultEntityProcessor(String strPassedKey) throws Exception {
        super();

        setPassedKey(strPassedKey);

        // setPassedKey must run first because getKey reads the stored key. Dots become slashes;
        // for example, the key admin.User maps to getConfigBase() plus admin/User.properties.
        String strProperties = getConfigBase() + getKey() + ".properties";
        File fProperties = new File(strProperties);
        if (!fProperties.exists()) {
            // Make sure that when this object is created, the attached
            // parameter key is always available as a file or resource.
            InputStream in = getClass().getClassLoader().getResourceAsStream(strProperties);
            if (in == null) {
                throw new Exception("File or resource " + strProperties + " not found");
            } else {
                // The stream was opened only to prove the resource exists; a failure to close it
                // is ignored.
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    public String getKey() {
        return StringUtil.replaceAll(getPassedKey(), ".", "/");
    }

    private String mstrPassedKey;

    public String getPassedKey() {
        return mstrPassedKey;
    }

    public void setPassedKey(String strPassedKey) {
        this.mstrPassedKey = strPassedKey;
    }

}
