/*
 * Unit checks that run without a server. Most tests call static KMIP helpers directly, using
 * hand-built objects and fixed dates. The two service tests put anonymous KMIPServiceSpi
 * subclasses in place of storage. The encrypt test also puts a KMIPService into ServiceFactory's
 * private static field by reflection and points JNDI at StoresContext, so the whole encrypt path
 * runs in memory. The aes helper registers the JCE provider only when it is absent, and the
 * encrypt test calls aes first so that the provider is in place before the service runs.
 */
package com.ibm.tklm.server.api.kmip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.common.exception.kmip.IllegalCharacterException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.EncryptResponse;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.LeaseTime;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.State;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Archive;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Destroy;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Compromise;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.common.vobjects.kmip.enums.StateType;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPService;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.KMIPServiceSpi;
import com.ibm.tklm.server.api.spi.impl.KMIPEncryptDecryptImpl;
import com.ibm.tklm.server.db.daokmip.KMIPSQLFactory;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.DataStoreLocalHome;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocalHome;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Security;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.junit.jupiter.api.Test;

/**
 * KMIP helper rules: life cycle state, allowed attributes, reserved characters, Locate ranges and AES
 * encryption.
 */
class KmipApiTest {

	/**
	 * NOW sits one million seconds after the epoch, and BEFORE and AFTER lie one second either
	 * side of it. Every date comparison in the state tests is therefore strict and does not depend
	 * on the clock.
	 */
	private static final Date NOW = new Date(1_000_000_000L);
	private static final Date BEFORE = new Date(NOW.getTime() - 1000);
	private static final Date AFTER = new Date(NOW.getTime() + 1000);

	@Test
	void stateFollowsTheDates() {
		KMIPObject obj = new KMIPObject();
		// An object with no dates at all counts as pre-active.
		assertEquals(StateType.PRE_ACTIVE, StateHelper.getState(obj, NOW));
		obj.setActivation(new Activation(AFTER));
		assertEquals(StateType.PRE_ACTIVE, StateHelper.getState(obj, NOW));
		obj.setActivation(new Activation(BEFORE));
		assertEquals(StateType.ACTIVE, StateHelper.getState(obj, NOW));
		// A deactivation date equal to NOW already counts as deactivated, so the check is
		// inclusive at that instant.
		obj.setDeactivation(new Deactivation(NOW));
		assertEquals(StateType.DEACTIVATED, StateHelper.getState(obj, NOW));
		// A compromise date outranks the deactivation date that is already set.
		obj.setCompromise(new Compromise(BEFORE));
		assertEquals(StateType.COMPROMISED, StateHelper.getState(obj, NOW));
		// Destroying an object that was compromised gives the combined state, not plain destroyed.
		obj.setDestroy(new Destroy(BEFORE));
		assertEquals(StateType.DESTROYED_COMPROMISED, StateHelper.getState(obj, NOW));
	}

	@Test
	void archivedOnceItHasAnArchiveDate() {
		KMIPObject obj = new KMIPObject();
		assertFalse(StateHelper.isArchived(obj));
		obj.setArchive(new Archive(NOW));
		assertTrue(StateHelper.isArchived(obj));
	}

	@Test
	void attributesOutsideTheOperationListAreRefused() throws Exception {
		int modify = OperationType.MODIFY_ATTRIBUTE.ordinal();
		TreeSet<String> allowed = AttributeChecker.getAllowedAttributesList(modify, -1);
		// NAME is in the modify list and "x-mine" is a custom attribute, so this call must not
		// throw.
		KmipApiUtil.checkAllowedAttributes(allowed,
				new TreeSet<String>(Arrays.asList(Attribute.Types.NAME.getName(), "x-mine")), modify, null);
		// The cryptographic algorithm is not in the modify list, so the same check raises
		// InvalidFieldException.
		assertThrows(InvalidFieldException.class, () -> KmipApiUtil.checkAllowedAttributes(allowed,
				new TreeSet<String>(Arrays.asList(Attribute.Types.CRYPTOGRAPHIC_ALGORITHM.getName())), modify, null));
		// Activation date is absent from the rekey-key-pair-with-offset set.
		assertFalse(AttributeChecker.attributesRekeyKeyPairWithOffset.contains(Attribute.Types.ACTIVATION_DATE.getName()));
	}

	@Test
	void namesMayNotHoldTheWildcard() throws Exception {
		KmipApiUtil.validateReservedChars(new Name(0, Name.NameType.TEXT, "key_1"));
		// A trailing percent sign, the wildcard, is refused with IllegalCharacterException.
		assertThrows(IllegalCharacterException.class,
				() -> KmipApiUtil.validateReservedChars(new Name(0, Name.NameType.TEXT, "key%")));
	}

	@Test
	void aDateGivenTwiceIsALocateRange() {
		Attribute late = new Activation(AFTER);
		Attribute early = new Activation(BEFORE);
		Attribute name = new Name(0, Name.NameType.TEXT, "k");
		// The activation date is given twice, with the late one first, and a name in between. The
		// single name lands in the values map. The two activations become one range pair, sorted
		// earliest first whatever the input order.
		KmipApiUtil.ValuesAndRanges vars = KmipApiUtil.parseAttrs(new Attribute[] { late, name, early });
		assertEquals(1, vars.getValues().size());
		assertSame(name, vars.getValues().get(Attribute.Types.NAME.getName()));
		assertArrayEquals(new Attribute[] { early, late },
				vars.getRanges().getAttrPairs().get(Attribute.Types.ACTIVATION_DATE.getName()));
	}

	/** AES in CBC mode with a raw secret key: no IV given is a zero IV, padding is given by number. */
	private static byte[] aes(int mode, byte[] key, int padding, byte[] data) throws Exception {
		// The provider is added only when missing, so calling aes repeatedly registers it once.
		if (Security.getProvider("IBMJCE") == null) {
			Security.addProvider(new com.ibm.crypto.provider.IBMJCE());
		}
		// The nulls leave the IV and the other optional inputs unset. The key and the data follow
		// them in place.
		return KMIPEncryptDecryptImpl.cipherProcess(mode, "AES", 0, null, 1, padding, null, null, null, null,
				key, data, null, null, null);
	}

	@Test
	void aesEncryptsWithAnyKeySizeAndPadsToItsBlocks() throws Exception {
		// The text is 17 ASCII bytes, one more than an AES block, so padding must add a second
		// block: 17 becomes 32.
		byte[] data = "seventeen bytes!!".getBytes("US-ASCII");
		byte[] key256 = new byte[32];
		Arrays.fill(key256, (byte) 7);
		byte[] sealed = aes(Cipher.ENCRYPT_MODE, key256, 3, data); // PKCS5, zero IV of one AES block
		// 32 bytes is exactly two blocks, so the output holds only ciphertext and no IV in front
		// of it.
		assertEquals(32, sealed.length);
		assertArrayEquals(data, aes(Cipher.DECRYPT_MODE, key256, 3, sealed));
		// The first 16 bytes form a 128-bit key, so the key size follows the length of the byte
		// array given.
		byte[] key128 = Arrays.copyOf(key256, 16);
		sealed = aes(Cipher.ENCRYPT_MODE, key128, 6, data); // ANSI X9.23, padded by hand
		assertEquals(32, sealed.length);
		assertArrayEquals(data, aes(Cipher.DECRYPT_MODE, key128, 6, sealed));
	}

	/** JNDI of the encrypt service: each data store home hands out a store that keeps nothing. */
	public static class StoresContext implements InitialContextFactory {
		/**
		 * Every Context method except close reads its first argument as a lookup name. Names
		 * ending in KMIPDataStoreLocalHome get a KMIP home, and all others get the plain home. A
		 * home proxy answers any call with the store made for that lookup. The store returns null
		 * for everything except addClientOperation, which echoes back its first argument.
		 */
		public Context getInitialContext(Hashtable<?, ?> env) {
			ClassLoader cl = getClass().getClassLoader();
			return (Context) Proxy.newProxyInstance(cl, new Class<?>[] { Context.class }, (p, m, a) -> {
				if (m.getName().equals("close")) {
					return null;
				}
				boolean kmip = String.valueOf(a[0]).endsWith("KMIPDataStoreLocalHome");
				Object store = Proxy.newProxyInstance(cl, new Class<?>[] { kmip ? KMIPDataStoreLocal.class : DataStoreLocal.class },
						(q, n, b) -> n.getName().equals("addClientOperation") ? b[0] : null);
				return Proxy.newProxyInstance(cl, new Class<?>[] { kmip ? KMIPDataStoreLocalHome.class : DataStoreLocalHome.class },
						(q, n, b) -> store);
			});
		}
	}

	@Test
	void cbcEncryptWithoutAnIvGetsARandomIvBack() throws Exception {
		KLMKey key = new KLMKey();
		key.setType("SYMMETRIC_KEY");
		key.setAlgorithm("AES");
		key.setKeyFormat(KeyFormat.RAW);
		key.setKeyMaterial(new SecretKeySpec(new byte[16], "AES"));
		// The static field is set and never restored, so later tests in the same JVM also see this
		// service.
		Field f = ServiceFactory.class.getDeclaredField("kmipService");
		f.setAccessible(true);
		f.set(null, new KMIPService(new KMIPServiceSpi() {
			protected void init() {
			}

			// The same key comes back for any uuid, so "K1" below needs no stored object.
			public KMIPObject get(String uuid, KLMUserSession session) {
				return key;
			}
		}));
		// Data store lookups made during encrypt now resolve through StoresContext. The property
		// is left set afterwards.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, StoresContext.class.getName());
		// No IV is set here, and encrypt below also gets null for it, which is the case under
		// test.
		Parameters cbc = new Parameters(new Parameters.ParametersValue(new Parameters.Mode(1), null, new Parameters.Padding(3), null));
		byte[] data = "same plain text".getBytes("US-ASCII");
		aes(Cipher.ENCRYPT_MODE, new byte[16], 3, data); // adds the provider
		KMIPEncryptDecryptImpl service = new KMIPEncryptDecryptImpl();
		// The same key, data and parameters are used twice. Different ciphertexts can only come
		// from a fresh IV on each call.
		EncryptResponse one = service.encrypt("K1", cbc, data, null, new KMIPUserSession());
		EncryptResponse two = service.encrypt("K1", cbc, data, null, new KMIPUserSession());
		assertNotNull(one.getIvCounterNonce());
		assertFalse(Arrays.equals(one.getData(), two.getData()));
		// Decrypting with the IV returned by the first call recovers the original text.
		assertArrayEquals(data, KMIPEncryptDecryptImpl.kmipDecrypt(one.getData(), key, cbc, one.getIvCounterNonce(), null));
	}

	@Test
	void obtainLeaseGrantsTheStoredLeaseTime() throws Exception {
		KLMKey key = new KLMKey();
		key.setType("SYMMETRIC_KEY");
		key.setState(new State(new State.StateValue(StateType.ACTIVE)));
		key.setLeaseTime(new LeaseTime(120));
		// Only getInternalObject is overridden, so obtainLease reaches the active key through it.
		KMIPServiceSpi spi = new KMIPServiceSpi() {
			protected void init() {
			}

			public KMIPObject getInternalObject(String uuid, KLMUserSession session, KLMOperation op) {
				return key;
			}
		};
		// The lease granted equals the stored lease time of 120 seconds.
		assertEquals(120, spi.obtainLease("KEY-1", new KMIPUserSession()).getLeaseSeconds());
	}

	@Test
	void severalStatesGiveOneConditionPerState() {
		Integer[] states = { KeyState.ACTIVE, KeyState.COMPROMISED, KeyState.LIMITED_ACTIVE, KeyState.DESTROYED };
		for (String sql : new String[] {
				KMIPSQLFactory.generateStateSQL(states, "T1", ObjectType.ObjectTypes.CERTIFICATE),
				KMIPSQLFactory.generateStateSQLForUIDisplay(states, "T1", ObjectType.ObjectTypes.SYMMETRIC_KEY) }) {
			// The pattern (with (?s) so dots also match newlines) rejects an opening parenthesis
			// followed, after any whitespace, by AND or by a closing parenthesis. For example, "(
			// AND ..." fails, which is what a badly joined list of four conditions would produce.
			assertFalse(sql.matches("(?s).*\\(\\s*(AND|\\)).*"), sql);
		}
	}

	@Test
	void hexAndByteCopies() {
		// Each byte becomes two uppercase hex digits with its leading zero kept: 0 gives "00",
		// 0xab gives "AB", 0x7f gives "7F".
		assertEquals("00AB7F", Utilities.byteArrayToHexString(new byte[] { 0, (byte) 0xab, 0x7f }));
		// Asking for 2 bytes from {1, 2, 3} keeps the first two.
		assertArrayEquals(new byte[] { 1, 2 }, Utilities.mostSignificantBytes(new byte[] { 1, 2, 3 }, null, 2));
		assertEquals("GCM", Utilities.getBlockCipherMode(9));
	}
}
