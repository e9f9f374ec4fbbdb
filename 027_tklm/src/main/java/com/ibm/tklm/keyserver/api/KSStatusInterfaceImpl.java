package com.ibm.tklm.keyserver.api;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.ksinterface.KSStatusInterface;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.keyserver.ekm.EKMServer;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Properties;

public class KSStatusInterfaceImpl extends KSStatusInterface {


	static KMSDebug debug;
	static final String CLASSNAME;
	static Config config;
	static DeviceService devService;

    // Decodes the class name and the lookup strings.
    static {
        String className = null;
        String[] table = null;
        String[] strings = new String[21];
        String[] target = strings;
        int index = 0;
        String encoded = "";
        int step = 20;
        decode:
        while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int checkLimit;
            if (length <= 1) {
                checkLimit = 0;
            } else {
                checkLimit = 1;
            }
            while (true) {
                if (checkLimit == 0) {
                    char[] work = buffer;
                    int slot = position;
                    while (true) {
                        char c = work[slot];
                        int key;
                        switch (position % 5) {
                        case 0:
                            key = 10;
                            break;
                        case 1:
                            key = 113;
                            break;
                        case 2:
                            key = 12;
                            break;
                        case 3:
                            key = 122;
                            break;
                        default:
                            key = 52;
                            break;
                        }
                        work[slot] = (char) (c ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        slot = limit;
                    }
                    checkLimit = 1;
                    continue;
                }
                if (limit <= position) {
                    String decoded = new String(buffer).intern();
                    switch (currentStep) {
                    case 0:
                        target[index] = decoded;
                        target = strings;
                        index = 2;
                        encoded = "";
                        step = 1;
                        continue decode;
                    case 1:
                        target[index] = decoded;
                        target = strings;
                        index = 3;
                        encoded = "";
                        step = 2;
                        continue decode;
                    case 2:
                        target[index] = decoded;
                        target = strings;
                        index = 4;
                        encoded = "";
                        step = 3;
                        continue decode;
                    case 3:
                        target[index] = decoded;
                        target = strings;
                        index = 5;
                        encoded = "";
                        step = 4;
                        continue decode;
                    case 4:
                        target[index] = decoded;
                        target = strings;
                        index = 6;
                        encoded = "";
                        step = 5;
                        continue decode;
                    case 5:
                        target[index] = decoded;
                        target = strings;
                        index = 7;
                        encoded = "";
                        step = 6;
                        continue decode;
                    case 6:
                        target[index] = decoded;
                        target = strings;
                        index = 8;
                        encoded = "";
                        step = 7;
                        continue decode;
                    case 7:
                        target[index] = decoded;
                        target = strings;
                        index = 9;
                        encoded = "";
                        step = 8;
                        continue decode;
                    case 8:
                        target[index] = decoded;
                        target = strings;
                        index = 10;
                        encoded = "";
                        step = 9;
                        continue decode;
                    case 9:
                        target[index] = decoded;
                        target = strings;
                        index = 11;
                        encoded = "";
                        step = 10;
                        continue decode;
                    case 10:
                        target[index] = decoded;
                        target = strings;
                        index = 12;
                        encoded = "";
                        step = 11;
                        continue decode;
                    case 11:
                        target[index] = decoded;
                        target = strings;
                        index = 13;
                        encoded = "";
                        step = 12;
                        continue decode;
                    case 12:
                        target[index] = decoded;
                        target = strings;
                        index = 14;
                        encoded = "";
                        step = 13;
                        continue decode;
                    case 13:
                        target[index] = decoded;
                        target = strings;
                        index = 15;
                        encoded = "";
                        step = 14;
                        continue decode;
                    case 14:
                        target[index] = decoded;
                        target = strings;
                        index = 16;
                        encoded = "";
                        step = 15;
                        continue decode;
                    case 15:
                        target[index] = decoded;
                        target = strings;
                        index = 17;
                        encoded = "";
                        step = 16;
                        continue decode;
                    case 16:
                        target[index] = decoded;
                        target = strings;
                        index = 18;
                        encoded = "";
                        step = 17;
                        continue decode;
                    case 17:
                        target[index] = decoded;
                        target = strings;
                        index = 19;
                        encoded = "";
                        step = 18;
                        continue decode;
                    case 18:
                        target[index] = decoded;
                        target = strings;
                        index = 20;
                        encoded = "";
                        step = 19;
                        continue decode;
                    case 19:
                        target[index] = decoded;
                        table = strings;
                        break decode;
                    case 20:
                        className = decoded;
                        encoded = "";
                        step = -1;
                        continue decode;
                    default:
                        target[index] = decoded;
                        target = strings;
                        index = 1;
                        encoded = "";
                        step = 0;
                        continue decode;
                    }
                }
                checkLimit = 0;
            }
        }
        CLASSNAME = className;
        lookupStrings = table;
    }
    private static final String[] lookupStrings;
	public  KSStatusInterfaceImpl()  throws KLMException {
		init();
	}

	/**
	 * init
	 * Initialize debug, config and the device service.
	 * @throws KLMException
	 */
	private void init() throws KLMException {
		try {
			//initialize debug.
			debug = KMSDebug.getInstance();

			//initialize config.
			config = Config.getInstance(lookupStrings[14]);
			String configFile= TKLMUtil.getConfigFile();
			config.init(configFile);

			//get the device service
			devService= ServiceFactory.getDeviceService();

		} catch (Exception e) {
			throw new KLMException (e.getLocalizedMessage());
		}
	}


	/* Jag
	 * Get the Jag (TS3592) device type status.
	 *
	 * @return:
	 * Properties : whether two device type attributes are present, whether the
	 * attribute mode equals 1 or 2, and whether TS3592 family device(s) are defined.
	 */
	public Properties getJagStatus(KLMUserSession session) throws KLMException {
		Collection<KLMDevice> devices=null;

        //Get the device type attributes.
        Properties attributes= devService.getDeviceTypeAttributes(session, KLMDeviceType.DefaultDeviceType.TS3592.ordinal());

      //Get the specific metadata flag from the properties that we need.
        String first_flag = attributes.getProperty(lookupStrings[6]);
        String second_flag = attributes.getProperty(lookupStrings[4]);

        boolean has_first_flag= (first_flag == null)? false: true;
        boolean has_second_flag = (second_flag == null)? false: true;

        String modeValue = attributes.getProperty(lookupStrings[11]);

        int mode= (modeValue == null)? 0: Integer.parseInt(modeValue);
        boolean modeIsOne = (mode==1)? true: false;
        boolean modeIsTwo = (mode==2)? true: false;

        Hashtable<String, Object> filter= new Hashtable<String, Object>();
        filter.put(lookupStrings[9], KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName());

     // Get list of current devices
        devices=devService.listDevices(session, (String) null);
        boolean has_active_jag_devices=false;

     // Looping thru all device(s). If one belongs to the family, set boolean to true.
        if ((devices != null) && (!devices.isEmpty())) {
              for (KLMDevice d:devices  ) {
                 int internal_devtype_id= d.getDeviceType();
                 KLMDeviceType type= devService.lookupDeviceType(session, internal_devtype_id);
                 if (type != null) {
                   if (type.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) {
                    has_active_jag_devices= true;
                 }
                }
              }
        }
       Properties status = new Properties();
       status.put(lookupStrings[7], has_first_flag);
       status.put(lookupStrings[5], has_second_flag);
       status.put(lookupStrings[12], modeIsOne);
       status.put(lookupStrings[10], modeIsTwo);
       status.put(lookupStrings[8], has_active_jag_devices);

       return status;
	}

	/* DS8K
	 * Get the DS8K device type status.
	 *
	 * @return:
	 * Properties : whether two device type attributes are present, whether the
	 * attribute mode equals 1 or 2, and whether DS8K family device(s) are defined.
	 */
	public Properties getDs8kStatus(KLMUserSession session) throws KLMException {
		Collection<KLMDevice> devices=null;

        //Get the device type attributes.
        Properties attributes= devService.getDeviceTypeAttributes(session, KLMDeviceType.DefaultDeviceType.DS8K.ordinal());

      //Get the specific metadata flag from the properties that we need.
        String first_flag = attributes.getProperty(lookupStrings[6]);
        String second_flag = attributes.getProperty(lookupStrings[4]);

        boolean has_first_flag= (first_flag == null)? false: true;
        boolean has_second_flag = (second_flag == null)? false: true;

        String modeValue = attributes.getProperty(lookupStrings[11]);

        int mode= (modeValue == null)? 0: Integer.parseInt(modeValue);
        boolean modeIsOne = (mode==1)? true: false;
        boolean modeIsTwo = (mode==2)? true: false;

        Hashtable<String, Object> filter= new Hashtable<String, Object>();
        filter.put(lookupStrings[9], KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName());

     // Get list of current devices
        devices=devService.listDevices(session, (String) null);
        boolean has_active_ds8k_devices=false;

     // Looping thru all device(s). If one belongs to the family, set boolean to true.
        if ((devices != null) && (!devices.isEmpty())) {
              for (KLMDevice d:devices  ) {
                 int internal_devtype_id= d.getDeviceType();
                 KLMDeviceType type= devService.lookupDeviceType(session, internal_devtype_id);
                 if (type != null) {
                   if (type.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()) {
                     has_active_ds8k_devices= true;
                 }
                }
              }
        }
       Properties status = new Properties();
       status.put(lookupStrings[7], has_first_flag);
       status.put(lookupStrings[5], has_second_flag);
       status.put(lookupStrings[12], modeIsOne);
       status.put(lookupStrings[10], modeIsTwo);
       status.put(lookupStrings[8], has_active_ds8k_devices);

       return status;
	}

	/* LTO
	 * Get the LTO device type status.
	 *
	 * @return:
	 * Properties : whether a device type attribute is set and non-empty, whether the
	 * attribute mode equals 1 or 2, and whether LTO family device(s) are defined.
	 */
	public Properties getLTOStatus(KLMUserSession session) throws KLMException {
		Collection<KLMDevice> devices=null;

        //Get the device type attributes.
        Properties attributes= devService.getDeviceTypeAttributes(session, KLMDeviceType.DefaultDeviceType.LTO.ordinal());

      //Get the specific metadata flag from the properties that we need.
        String first_flag = attributes.getProperty(lookupStrings[16]);

        boolean has_first_flag= (first_flag == null || first_flag.toString().length() <= 0)? false: true;

        String modeValue = attributes.getProperty(lookupStrings[11]);

        int mode= (modeValue == null)? 0: Integer.parseInt(modeValue);
        boolean modeIsOne = (mode==1)? true: false;
        boolean modeIsTwo = (mode==2)? true: false;

     // Get list of current devices
        devices=devService.listDevices(session, (String) null);
        boolean has_active_lto_devices=false;

     // Looping thru all device(s). If one belongs to the family, set boolean to true.
        if ((devices != null) && (!devices.isEmpty())) {
              for (KLMDevice d:devices  ) {
                 int internal_devtype_id= d.getDeviceType();
                 KLMDeviceType type= devService.lookupDeviceType(session, internal_devtype_id);
                 if (type != null) {
                   if (type.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.LTO.ordinal()) {
                    has_active_lto_devices= true;
                 }
                }
              }
        }
       Properties status = new Properties();
       status.put(lookupStrings[17], has_first_flag);
       status.put(lookupStrings[12], modeIsOne);
       status.put(lookupStrings[10], modeIsTwo);
       status.put(lookupStrings[8], has_active_lto_devices);

       return status;
	}

	/* DS5K
	 * Get the DS5K device type status.
	 *
	 * @return:
	 * Properties : whether a device type attribute is set and non-empty, whether the
	 * attribute mode equals 1 or 2, and whether DS5K family device(s) are defined.
	 */
	public Properties getDS5KStatus(KLMUserSession session) throws KLMException {
		Collection<KLMDevice> devices=null;

        //Get the device type attributes.
        Properties attributes= devService.getDeviceTypeAttributes(session, KLMDeviceType.DefaultDeviceType.DS5K.ordinal());

      //Get the specific metadata flag from the properties that we need.
        String first_flag = attributes.getProperty(lookupStrings[16]);

        boolean has_first_flag= (first_flag == null || first_flag.toString().length() <= 0)? false: true;

        String modeValue = attributes.getProperty(lookupStrings[11]);

        int mode= (modeValue == null)? 0: Integer.parseInt(modeValue);
        boolean modeIsOne = (mode==1)? true: false;
        boolean modeIsTwo = (mode==2)? true: false;

     // Get list of current devices
        devices=devService.listDevices(session, (String) null);
        boolean has_active_ds5k_devices=false;

     // Looping thru all device(s). If one belongs to the family, set boolean to true.
        if ((devices != null) && (!devices.isEmpty())) {
              for (KLMDevice d:devices  ) {
                 int internal_devtype_id= d.getDeviceType();
                 KLMDeviceType type= devService.lookupDeviceType(session, internal_devtype_id);
                 if (type != null) {
                   if (type.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
                    has_active_ds5k_devices= true;
                 }
                }
              }
        }
       Properties status = new Properties();
       status.put(lookupStrings[17], has_first_flag);
       status.put(lookupStrings[12], modeIsOne);
       status.put(lookupStrings[10], modeIsTwo);
       status.put(lookupStrings[8], has_active_ds5k_devices);

       return status;
	}

	/* KeyStoreInitd
	 * Get the flag to indicate the key stores initialized status for tcp/ssl opt.
	 *
	 * @return:
	 * return true if the key stores are ready for tcp/ssl.
	 */
	public boolean getKeyStoresInitializedState() throws KLMException {
		boolean state=false;

		if (EKMServer.getInstance().getEKMKeyStoresInitd() ==1) {
			state=true;
		}

		return state;
	}

	/* SSLTransporstsInitd
	 * Get the flag to indicate the ssl transport start.
	 *
	 * @return:
	 * return true if the ssl transport was started.
	 */
	public boolean getSSLTransportsInitializedState() throws KLMException {
		boolean state=false;

		if (EKMServer.getInstance().getSslTransportStarted() ==1) {
			state=true;
		}

		return state;
	}

	/* TCPTransportsInitialized
	 * Get the flag to indicate the tcp transport start.
	 *
	 * @return:
	 * return true if the tcp transport was started.
	 */
	public boolean getTCPTransportsInitializedState() throws KLMException {
		boolean state=false;;

		if (EKMServer.getInstance().getTcpTransportStarted() ==1) {
			state=true;
		}

		return state;
	}

	/* Transport settings
	 * Get the three transport settings from the configuration.
	 *
	 * @return:
	 * Properties : each setting that is present in the configuration.
	 */
	public Properties getTransportProperties() throws KLMException {
        String firstValue = (String) config.get(lookupStrings[20]);
        String secondValue = (String) config.get(lookupStrings[19]);
        String thirdValue = (String) config.get(lookupStrings[18]);

       Properties p = new Properties();

       if ((firstValue != null) ) {
        p.put(lookupStrings[20], firstValue);
       }

       if ((secondValue != null) ) {
           p.put(lookupStrings[19], secondValue);
          }

       if ((thirdValue != null) ) {
           p.put(lookupStrings[18], thirdValue);
          }

		return p;
	}

	/* SPIKE
	 * Get the SPIKE setting from the configuration.
	 *
	 * @return:
	 * Properties : the setting, if present in the configuration.
	 */
	public Properties getSPIKEStatus() throws KLMException {
        String value=null;

        //Get the specific setting for SPIKE
        value = (String) config.get(lookupStrings[13]);
        Properties s = new Properties();

       if ((value != null) ) {
         s.put(lookupStrings[13], value);
       }

       return s;
	}


	/* SPIKE Settings
	 * Get the SPIKE setting from the configuration.
	 *
	 * @return:
	 * Properties : the setting, if present in the configuration.
	 */
	public Properties getSPIKEProperties() throws KLMException {
    String value=null;

    //Get the specific setting for SPIKE
    value = (String) config.get(lookupStrings[13]);
    Properties s = new Properties();

    if ((value != null) ) {
     s.put(lookupStrings[13], value);
    }

    return s;

    }


    /**
     * @return the boolean returned by the KMIP status method looked up by reflection.
     */
    public boolean getKMIPStatus()
        throws
        KLMException {
        boolean enabled = false;

        String className = null;
        String command   = null;
        try {
            className = lookupStrings[2];
            command = lookupStrings[1];
            Class<?> c      = Class.forName(className);
            Method   method = c.getMethod(command);
            Object   r      = method.invoke(null);
            enabled = (Boolean) r;
        } catch (Exception e) {
            debug.trace(lookupStrings[0], CLASSNAME, lookupStrings[3], e);
            throw new KLMException(e.getMessage());
        }
        return enabled;
    }


    /**
     * @return: Properties for the KMIP engine, holding the configured setting
     *          if it is present in the configuration.
     */
    public Properties getKMIPProperties()
        throws
        KLMException {
        String value;
        value = (String) config.get(lookupStrings[15]);
        Properties p = new Properties();

        if ((value != null)) {
            p.put(lookupStrings[15], value);
        }

        return p;
    }

    /**
     * @return Properties
    * @throws KLMException
     */
	@Override
    public Properties getJagStatus() throws KLMException {
		return getJagStatus(null);
	}

    /**
     * @return the LTO status properties
    * @throws KLMException
     */
   	@Override
    public Properties getLTOStatus() throws KLMException {
		return getLTOStatus(null);
	}

       	@Override
       	public Properties getDS5KStatus() throws KLMException {
	    return getDS5KStatus(null);
	}

    /**
     * @return the DS8K status properties
     * @throws KLMException
     */
   	@Override
    public Properties getDs8kStatus() throws KLMException {
		return getDs8kStatus(null);
	};

}
