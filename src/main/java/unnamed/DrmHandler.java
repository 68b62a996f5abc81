/*
 * Decides whether a loaded, protected content buffer can be unlocked on this device. It parses the
 * buffer's binary header, checks a signed descriptor file, verifies device-bound certificate
 * files, and reads a dated check file from local storage. loadData is the entry point: it sets
 * bits in the flags word, which the getters (isLoaded, isReady, isBlocked and others) read back,
 * and records an error code that getError turns into text. When loading ends blocked, the request
 * builders produce XML request URLs whose replies go to parseResponse. parseResponse can save a
 * certificate, record a license id or write a new check file. handleResponseUrl then sets the
 * loaded bit.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class DrmHandler {

	private static final String TAG_FILE_NAME = "NorthWave.drm";
	private static final String TAG_CERT = "NorthWave.cer";
	private static final String TAG_FOLDER = "NorthWave/";
	private static final String TAG_CHK_FILE = "northwave.chk";

	/**
	 * Sent in every request and compared with the header's minVersion in loadData; content whose
	 * minVersion is above this value ends blocked without an error code.
	 */
	public static int clientVersion = 19398810;

	private static final int FLAG_LOADED = 0x00000001;
	private static final int FLAG_READY = 0x00000002;
	private static final int FLAG_ENCRYPT = 0x00000040;
	private static final int FLAG_LOCKED = 0x00000080;
	private static final int FLAG_BLOCKED = 0x00000100;
	private static final int FLAG_EXPIRED = 0x00000400;
	private static final int FLAG_USE_TIMESTAMP = 0x00000020;
	/**
	 * Bits 0x4, 0x8 and 0x10 are also written from readHeader's format hints, so
	 * FLAG_USE_SERVER_VER is set whenever the header magic matched.
	 */
	private static final int FLAG_USE_SERVER_VER = 0x00000004;

	public String baseUrl;
	public final CertHeader header;
	public byte[] data;
	public String pendingKey;
	public String errorText;
	public int errorCode;
	public byte[] certificate;
	public String licenseId;
	public int errorSubcode;
	public FeatureSet features = new FeatureSet();
	public ResettableRecord response = new ResettableRecord();
	public int dataLength;
	/**
	 * Shared by all instances. When header option bit 0x80 is set, it is passed as defaultKey, so
	 * its length fixes how many key bytes are read from the version certificate, and it then
	 * becomes certificate, the key stream for commitData.
	 */
	public static byte[] keyBuffer = new byte[256];
	public int cachedMajor;
	public int cachedMinor;
	/**
	 * Holds the state bits tested by the getters; isReady needs both 0x1 and 0x2, and 0x200 marks
	 * a recorded license id.
	 */
	public int flags;

	public DrmHandler(String url) {
		baseUrl = url;
		header = new CertHeader();
	}

	/**
	 * The XML payload is URL-encoded and sent as the single Request parameter of the server URL
	 * read from the header.
	 */
	private String buildUrl(String payload) {
		StringBuffer url = new StringBuffer();
		url.append(header.serverUrl);
		url.append("?Request=");
		url.append(urlEncode(payload));
		return url.toString();
	}

	public final void loadData(byte[] data) {
		this.data = data;
		dataLength = this.data.length;
		if (data == null) {
			setReady();
			flags |= FLAG_LOADED;
		}
		else {
			boolean readOk;
			// Reads the header from the start of the buffer; formatHint reports which of the three
			// recognised layouts was found, even when full parsing fails.
			LittleEndianInputStream in = new LittleEndianInputStream(new ByteArrayInputStream(data));
			boolean[] formatHint = new boolean[3];
			readOk = readHeader(in, header, formatHint);
			// Hint bit 0x4 means the header magic matched, 0x8 means one of the other recognised
			// formats, and 0x10 means the magic matched with an unsupported version.
			flags = BitUtil.setFlag(flags, 0x00000004, formatHint[0]);
			flags = BitUtil.setFlag(flags, 0x00000008, formatHint[1]);
			flags = BitUtil.setFlag(flags, 0x00000010, formatHint[2]);
			if (readOk) {
				// Fills features from the signed descriptor file before any certificate check, so
				// feature bits are known even when loading later blocks.
				loadDrmFile();
				Decryptor decryptor = new Decryptor();
				Decryptor.PublicKey decryptionKey = decryptor.new PublicKey();
				// Only key indexes that exist in selectKeys' 1-based table pass; any other index
				// records error 19 with subcode -101.
				if (!selectKeys(header.keyIndex, decryptionKey)) {
					setError(19, -101);
				}
				else {
					try {
						LittleEndianInputStream skipIn = new LittleEndianInputStream(new ByteArrayInputStream(this.data));
						skipIn.skip(264);
					}
					catch (IOException e) {
					}
					// Zero editor and service ids mean the content is not bound to a certificate,
					// so the payload is committed right away.
					if (header.editorId == 0 && header.serviceId == 0) {
						certificate = null;
						commitData();
						readServiceIds();
						flags |= FLAG_LOADED;
					}
					else {
						if (clientVersion >= header.minVersion) {
							flags |= FLAG_USE_TIMESTAMP;
							// When header option bit 0x80 is set, keyBuffer is supplied so that
							// the certificate's key block is read.
							if (!loadVersionCertificate(header.editorId, header.serviceId, (header.options & 0x80) != 0 ? keyBuffer : null)) {
								flags |= FLAG_BLOCKED;
							}
							else {
								String[] expiryHolder = new String[] { null };
								// readUpdateFile returns false only when a check file exists and
								// holds a date still in the future; only then is the payload
								// committed.
								if (!readUpdateFile(expiryHolder)) {
									if ((header.options & 0x80) != 0) {
										certificate = keyBuffer;
									}
									commitData();
									flags |= FLAG_LOADED;
								}
								else {
									// On a blocked load, scheduleExpiry rewrites the check file
									// when the old file yielded a days value. A missing file
									// leaves the holder null and writes nothing.
									flags |= FLAG_BLOCKED;
									scheduleExpiry(expiryHolder[0]);
								}
							}
						}
						else {
							flags |= FLAG_BLOCKED;
						}
					}
				}
			}
			else if ((flags & 0x8) != 0) {
				loadDrmFile();
				int[] certError = new int[] { 0 };
				if (!loadCertificate(certError)) {
					setError(17, certError[0]);
				}
				else {
					readServiceIds();
					setReady();
					flags |= FLAG_LOADED;
				}
			}
			else if ((flags & 0x10) != 0) {
				loadDrmFile();
				setError(19, -102);
			}
			else {
				setReady();
				flags |= FLAG_LOADED;
			}
		}
	}

	/**
	 * Bit 0x100 is set by setError, by setErrorText, and by the blocking branches of loadData.
	 */
	public final boolean isBlocked() {
		return (flags & 0x100) != 0;
	}

	public final boolean isReady() {
		return (flags & 0x3) == 0x3;
	}

	public final boolean isLoaded() {
		return (flags & FLAG_LOADED) != 0;
	}

	private boolean isUsingServerVersion() {
		return (flags & FLAG_USE_SERVER_VER) != 0;
	}

	public final boolean isLocked() {
		return (flags & FLAG_LOCKED) != 0;
	}

	/**
	 * Tries the root folder first, then the subfolder. An empty root file counts as missing
	 * because readFile returns null for it. Returns null when neither copy can be read.
	 */
	private byte[] readDrmFile() {
		byte[] content = null;
		String path;
		path = AppConfig.rootPath + TAG_FILE_NAME;
		try {
			content = readFile(path);
			if (content == null) {
				throw new IOException();
			}
		}
		catch (IOException ioe) {
			try {
				path = AppConfig.rootPath + TAG_FOLDER + TAG_FILE_NAME;
				content = readFile(path);
			}
			catch (IOException ioe2) {
			}
		}
		return content;
	}

	/**
	 * Check file layout after decryption: a 15-char tag, a 3-char version, an 8-char date, and a
	 * days field of up to 6 chars, padded with NULs to a multiple of 8. With a 6-char days field
	 * this comes to exactly 32 bytes.
	 */
	private boolean readUpdateFile(String[] expiryHolder) {
		boolean valid = true;
		String path = AppConfig.rootPath + TAG_FOLDER + TAG_CHK_FILE;
		try {
			byte[] decrypted = readFile(path);
			if (decrypted != null) {
				Decryptor decryptor = new Decryptor();
				Object decryptionKey = new KeyTable();

				// Decrypts in place: the output sink wraps the same array that is being read.
				decryptor.decrypt(new DataInputStream
						(new ByteArrayInputStream(((KeyTable)decryptionKey).keys)),
						56,
						new LittleEndianInputStream(new ByteArrayInputStream(decrypted)),
						(decrypted.length + 7) & ~7,
						new EncryptingOutput(new ByteSink(decrypted)));

				String str = new String(decrypted);

				int tagStart = 0;
				int tagLength = "CheckUpdateFile".length();
				String tag = str.substring(tagStart, tagLength);

				int versionStart = tagLength;
				int versionLength = "1.0".length();
				String version = str.substring(versionStart,
						(versionStart + versionLength));

				boolean correctTag = tag.compareTo("CheckUpdateFile") == 0;
				boolean correctVersion = version.compareTo("1.0") == 0;

				if (correctTag && correctVersion) {
					int dateStart = versionStart + versionLength;
					int dateLength = 8;		// YYYYMMDD
					String date = str.substring(dateStart,
							(dateStart + dateLength));

					int daysStart = dateStart + dateLength;
					int daysLength = 6;
					String daysString = str.substring(daysStart,
							(daysStart + daysLength));
					// Cuts the days field at its first NUL, so "30" followed by four NULs becomes
					// "30".
					int daysStringLength = daysString.indexOf(0);
					if (daysStringLength != -1) {
						daysString = daysString.substring(0, daysStringLength);
					}

					String yearString = date.substring(0, 4);
					String monthString = date.substring(4, 6);
					String dayString = date.substring(6, 8);

					int year = 0;
					int month = 0;
					int day = 0;
					// A date that fails to parse leaves year, month and day at 0.
					try {
						year = Integer.parseInt(yearString);
						month = Integer.parseInt(monthString);
						day = Integer.parseInt(dayString);
					}
					catch (NumberFormatException nfe) {
					}
					// The days value is handed back even when the date has passed, so loadData can
					// schedule a new check file.
					expiryHolder[0] = daysString;

					Calendar now = Calendar.getInstance();
					Calendar expiration = Calendar.getInstance();
					expiration.set(Calendar.YEAR, year);
					expiration.set(Calendar.MONTH, month - 1);
					expiration.set(Calendar.DATE, day);
					expiration.set(Calendar.HOUR, 0);
					expiration.set(Calendar.MINUTE, 0);
					expiration.set(Calendar.SECOND, 0);

					long expTime = expiration.getTime().getTime();
					long nowTime = now.getTime().getTime();

					// valid stays true once the expiry moment has passed; only a future date
					// clears it.
					if (nowTime < expTime) {
						valid = false;
					}
				}
			}
		}
		catch (IOException ioe) {
		}
		return valid;
	}

	/**
	 * Writes the check file in the same layout readUpdateFile expects. For example, days "30"
	 * gives 15+3+8+2 = 28 chars, which are NUL-padded to 32 so the cipher is given a length that
	 * is a multiple of 8.
	 */
	private static void writeUpdateFile(String date, String daysLeft) {
		String path = AppConfig.rootPath + TAG_FOLDER;
		OutputStream out = null;
		FileConnection fileConn = null;

		StringBuffer updateFile = new StringBuffer();
		updateFile.append("CheckUpdateFile");
		updateFile.append("1.0");
		updateFile.append(date);
		updateFile.append(daysLeft);
		int fileLength = updateFile.length();
		int alignedLength = (fileLength + 7) & ~7;
		for (int i = updateFile.length(); i < alignedLength; i++) {
			updateFile.append('\0');
		}
		byte[] encrypted = updateFile.toString().getBytes();
		try {
			// Creates the subfolder first because the file connection opens the full path inside
			// it.
			if (!FileStore.exists(path)) {
				FileStore.mkdir(path);
			}
			path += TAG_CHK_FILE;

			Decryptor decryptor = new Decryptor();
			Object decryptionKey = new KeyTable();
			// Encrypts in place into the same byte array, which is then written out whole. Any IO
			// failure is swallowed and leaves no file or a partial one.
			decryptor.encrypt(new DataInputStream
					(new ByteArrayInputStream(((KeyTable)decryptionKey).keys)),
					56,
					new LittleEndianInputStream(new ByteArrayInputStream(encrypted)),
					encrypted.length,
					new EncryptingOutput(new ByteSink(encrypted)));

			fileConn = FileStore.open(path);
			out = fileConn.openOutputStream();
			if (out != null) {
				out.write(encrypted);	
			}
		}
		catch (IOException ioe) {
		}
		finally {
			if (out != null) {
				try { out.close(); } catch (IOException ioe) {}
			}
			if (fileConn != null) {
				try { fileConn.close(); } catch (IOException ioe) {}
			}
		}
	}

	/**
	 * Turns a day count into an expiry date. For example, "30" adds 30 * 86400000 = 2592000000 ms
	 * to now. The result is formatted as YYYYMMDD with a zero-padded month and day, so month 3
	 * becomes "03". A days string that isn't a decimal number throws NumberFormatException out of
	 * this method.
	 */
	private void scheduleExpiry(String days) {
		if (days != null && days.length() > 0) {
			long offset = Integer.parseInt(days) * 86400000L;
			Calendar expiration = Calendar.getInstance();
			expiration.setTime(new Date(System.currentTimeMillis() + offset));
			int month = expiration.get(Calendar.MONTH) + 1;
			int day = expiration.get(Calendar.DATE);
			String monthPrefix = "";
			if (month < 10) {
				monthPrefix = "0";
			}
			String monthString = monthPrefix + Integer.toString(month);
			String dayPrefix = "";
			if (day < 10) {
				dayPrefix = "0";
			}
			String dayString = dayPrefix + Integer.toString(day);
			String date = expiration.get(Calendar.YEAR) + monthString + dayString;
			writeUpdateFile(date, days);
		}
	}

	/**
	 * Returns null when no error is recorded. Otherwise errorText takes precedence over the table
	 * lookup, and a non-zero subcode is prefixed, so code 19 with subcode -101 yields "(-101) "
	 * followed by the table string for 19.
	 */
	public final String getError(ErrorTable errorTable) {
		String text = null;
		if (errorCode != 0 || errorText != null) {
			StringBuffer errorSt = new StringBuffer();
			if (errorSubcode != 0) {
				errorSt.append("(");
				errorSt.append(errorSubcode);
				errorSt.append(") ");
			}
			if (errorText == null) {
				errorSt.append(errorTable
						.getString(errorCode));
			}
			else {
				errorSt.append(errorText);
			}
			text = errorSt.toString();
		}
		return text;
	}

	/**
	 * Bit 0x4 is set by loadData when the header magic matched; the cached ids come from
	 * readServiceIds or loadVersionCertificate.
	 */
	public final int getVersion() {
		return isUsingServerVersion() ? cachedMinor : cachedMajor;
	}

	public final boolean isExpired() {
		return (flags & FLAG_EXPIRED) != 0;
	}

	public final boolean isCheckedByTimestamp() {
		return (flags & FLAG_USE_TIMESTAMP) != 0;
	}

	public final boolean isCheckedBySignature() {
		return (flags & FLAG_ENCRYPT) != 0;
	}

	/**
	 * Feature numbers are filled by DrmXmlHandler while loadDrmFile parses the descriptor; without
	 * a valid descriptor, FeatureSet keeps whatever state it had.
	 */
	public final boolean hasFeatureOne() {
		return features.has(2);
	}

	public final boolean hasFeatureTwo() {
		return features.has(4);
	}

	public final boolean hasFeatureThree() {
		return features.has(3);
	}

	public final boolean hasFeatureFour() {
		return features.has(5);
	}

	/**
	 * The language attribute is the first two characters of the device locale; the editor and
	 * service ids come from the parsed header.
	 */
	public final String buildCheckRequest() {
		StringBuffer url = new StringBuffer();
		url.append("<drm-request language=\"");
		url.append(getLocale());
		url.append("\"><val-player><editor-id>");
		url.append(header.editorId);
		url.append("</editor-id><service-id>");
		url.append(header.serviceId);
		url.append("</service-id><version>");
		url.append(clientVersion);
		url.append("</version></val-player></drm-request>");
		return buildUrl(url.toString());
	}

	/**
	 * A missing IMSI or IMEI property records error 20 with subcode -106, which also sets the
	 * locked and blocked bits, before the IOException is rethrown.
	 */
	public final String buildCertificateRequest() throws IOException {
		try {
			StringBuffer url = new StringBuffer();
			url.append("<drm-request language=\"");
			url.append(getLocale());
			url.append("\"><get-certificate><editor-id>");
			url.append(header.editorId);
			url.append("</editor-id><service-id>");
			url.append(header.serviceId);
			url.append("</service-id><IMSI>");
			// getImsi(true) sends the "0x" hex checksum form on devices whose IMSI property is
			// replaced by a checksum.
			url.append(getImsi(true));
			url.append("</IMSI><IMEI>");
			url.append(getImei());
			url.append("</IMEI><MSISDN></MSISDN></get-certificate><val-player><editor-id>");
			url.append(header.editorId);
			url.append("</editor-id><service-id>");
			url.append(header.serviceId);
			url.append("</service-id><version>");
			url.append(clientVersion);
			url.append("</version></val-player></drm-request>");
			return buildUrl(url.toString());
		}
		catch (IOException ioe)
		{
			setError(20, -106);
			throw ioe;
		}
	}

	/**
	 * Sends both the running client version and the header's required minimum version.
	 */
	public final String buildUrlPlayerRequest() {
		StringBuffer url = new StringBuffer();
		url.append("<drm-request language=\"");
		url.append(getLocale());
		url.append("\"><url-player><editor-id>");
		url.append(header.editorId);
		url.append("</editor-id><service-id>");
		url.append(header.serviceId);
		url.append("</service-id><current-version>");
		url.append(clientVersion);
		url.append("</current-version><version>");
		url.append(header.minVersion);
		url.append("</version></url-player></drm-request>");
		return buildUrl(url.toString());
	}

	/**
	 * Clears earlier errors and the license id first. Parse failures are swallowed, so anything
	 * the handler filled before the failure is still examined. Frame bits 1, 2 and 4 select the
	 * certificate, license and update handlers, and more than one can run for a single reply.
	 */
	public final void parseResponse(String responseText) {
		boolean parsed = false;
		resetState();
		clearLicense();
		Object reader2 = null;
		if (responseText != null) {
			responseText = responseText.trim();
			try {
				response.reset();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser p = spf.newSAXParser();
				p.parse(new ByteArrayInputStream(responseText.getBytes()),
						new ResponseHandler(response));
			}
			catch (SAXException se) {
			}
			catch (IOException ioe) {
			}
			catch (ParserConfigurationException pce) {
			}
			if ((response.frame & 1) == 1) {
				handleCertResponse();
				parsed = true;
			}
			if ((response.frame & 2) == 2) {
				handleLicenseResponse();
				parsed = true;
			}
			if ((response.frame & 4) == 4) {
				handleUpdateResponse();
				parsed = true;
			}
		}
		// 0xC0 covers a verified certificate (0x40) and an already recorded error (0x80). Only
		// when neither is set does an unhandled reply record error 21 with subcode -115 and set
		// bit 0x400.
		if (!parsed && (flags & 0xC0) == 0) {
			setError(21, -115);
			setBlocked(true);
		}
	}

	public final boolean hasPendingLicense() {
		return (flags & 0x200) != 0;
	}

	/**
	 * A non-empty URL clears the ready bit, so isReady turns false. Otherwise a verified
	 * certificate lets the stored payload be committed. The loaded bit is set either way.
	 */
	public final void handleResponseUrl(String url) {
		if (url != null && url.length() > 0) {
			flags &= ~0x2;
		}
		else if ((flags & 0x40) != 0) {
			commitData();
		}
		flags |= FLAG_LOADED;
	}

	/**
	 * Decrypts a hex-encoded code and compares its first integer with the
	 * expected value
	 */
	public static boolean verifyCode(String code, int expected) {
		char[] codeChars = code.toCharArray();
		int size = HexCodec.decodedLength(codeChars);
		// Only codes whose decoded size is a multiple of 8 bytes are decrypted; any other size, or
		// a failed hex decode, returns false.
		if (size % 8 == 0) {
			byte[] encrypted = new byte[size];
			if (HexCodec.decode(codeChars, encrypted) == 0) {
				Decryptor decryptor = new Decryptor();
				KeyTable keyTable = new KeyTable();
				byte[] decrypted = new byte[encrypted.length];
				try {
					decryptor.decrypt(new DataInputStream
							(new ByteArrayInputStream(keyTable.keys)),
							56,
							new LittleEndianInputStream(new ByteArrayInputStream(encrypted)),
							encrypted.length,
							new DataOutputStream(new ByteSink(decrypted)));
					// The first four decrypted bytes are read as a big-endian int and compared
					// with expected.
					return expected == BigEndianBytes.readInt(decrypted, 0);
				}
				catch (IOException ioe) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * depth 0 marks success, and label carries the hex certificate. The certificate is saved, then
	 * reloaded through loadVersionCertificate so that its signature and device binding are
	 * checked. The return value reflects only the save. On failure, the first server message and
	 * key are kept.
	 */
	private boolean handleCertResponse() {
		boolean isValid = false;
		if (response.depth == 0) {
			if (response.label != null) {
				isValid = saveCertificate(response.label);
				if (!loadVersionCertificate(header.editorId, header.serviceId,
						(header.options & 0x80) != 0 ? keyBuffer : null)) {
					setError(20, -106);
				}
				else if ((header.options & 0x80) != 0) {
					certificate = keyBuffer;
				}
			}
		}
		else {
			setErrorText(response.filter.messages[0]);
			setPendingKey(response.filter.keys[0]);
		}
		return isValid;
	}

	/**
	 * On success the license id is stored, and the url and target values are written as the check
	 * file's date and days. This lets the server supply the next expiry. Error text is kept only
	 * while neither bit of 0xC0 is set.
	 */
	private boolean handleLicenseResponse() {
		boolean isValid = true;
		if (response.blendMode == 0) {
			if (response.params[0] != null) {
				setLicenseId(response.params[0]);
			}
			if (response.url != null && response.target != null) {
				writeUpdateFile(response.url, response.target);
			}
		}
		else if ((flags & 0xC0) == 0) {
			setErrorText(response.mask.messages[0]);
			setPendingKey(response.mask.keys[0]);
		}
		return isValid;
	}

	/**
	 * Succeeds only when the first argument carries a license id. An empty success reply is
	 * treated like an unhandled reply: error 21 with subcode -115 and bit 0x400.
	 */
	private boolean handleUpdateResponse() {
		boolean isValid = false;
		if (response.index == 0) {
			if (response.args[0] != null) {
				setLicenseId(response.args[0]);
				isValid = true;
			}
			else if ((flags & 0xC0) == 0) {
				setError(21, -115);
				setBlocked(true);
			}
		}
		else if ((flags & 0xC0) == 0) {
			setErrorText(response.clip.messages[0]);
			setPendingKey(response.clip.keys[0]);
		}
		return isValid;
	}

	/**
	 * Clears bits 0x80 and 0x400 together with the error fields; bit 0x100 stays set once raised.
	 */
	private void resetState() {
		pendingKey = null;
		errorText = null;
		errorCode = 0;
		errorSubcode = 0;
		flags &= ~0x480;
	}

	/**
	 * Sets or clears bit 0x400, which isExpired reads.
	 */
	private void setBlocked(boolean isBlocked) {
		flags = BitUtil.setFlag(flags, 0x400, isBlocked);
	}

	private void setPendingKey(String key) {
		pendingKey = null;
		if (key != null) {
			pendingKey = key;
		}
	}

	/**
	 * A non-zero code sets bits 0x80 and 0x100 and drops errorText so that getError falls back to
	 * the table. A zero code leaves the flags untouched.
	 */
	private void setError(int code, int subCode) {
		errorCode = code;
		errorSubcode = subCode;
		if (errorCode != 0) {
			flags |= 0x180;
			errorText = null;
		}
	}

	/**
	 * Mirrors setError: non-null text sets bits 0x80 and 0x100 and clears the numeric code.
	 */
	private void setErrorText(String error) {
		errorText = error;
		if (errorText != null) {
			flags |= 0x180;
			errorCode = 0;
		}
	}

	private void setReady() {
		flags |= FLAG_READY;
	}

	/**
	 * Bit 0x200, read by hasPendingLicense, is set only for a non-null id.
	 */
	private void setLicenseId(String licenseId) {
		this.licenseId = null;
		if (licenseId != null) {
			this.licenseId = licenseId;

			flags |= 0x200;
		}
	}

	private void clearLicense() {
		flags &= ~0x200;
		licenseId = null;
	}

	/**
	 * Strips the header by shifting the payload to the start of data. An offset outside the array
	 * returns early without setting ready. The cached entry for baseUrl is removed; with option
	 * bit 0x80 the payload is decrypted in place with certificate as the key, and dataLength
	 * becomes the header's contentLength.
	 */
	private void commitData() {

		if (header.dataOffset < 0 || header.dataOffset > data.length) {
			return;
		}
		System.arraycopy(data, header.dataOffset, data, 0, data.length - header.dataOffset);

		FileCache cache = FileCache.getInstance();
		CacheEntry entry = cache.get(baseUrl);
		if (entry != null) {
			cache.remove(entry);
		}

		if ((header.options & 0x80) != 0) {
			Decryptor decryptor = new Decryptor();
			try {
				decryptor.decrypt(new DataInputStream
						(new ByteArrayInputStream(certificate)),
						56,
						new LittleEndianInputStream(new ByteArrayInputStream(data)),
						dataLength - header.dataOffset,
						new EncryptingOutput(new ByteSink(data)));
			}
			catch (IOException e) {
			}
		}
		dataLength = header.contentLength;
		flags |= FLAG_READY;
	}

	/**
	 * Reads the editor and service ids stored next to the content
	 * 
	 * @return true if both ids could be read
	 */
	private boolean readServiceIds() {
		try {
			StringBuffer path = new StringBuffer(96);
			// Builds the path from the folder part of baseUrl, so "a/b/c" becomes "a/b/" plus
			// ServiceInfo.fileName.
			path.append(baseUrl.substring(0, baseUrl.lastIndexOf('/')));
			path.append('/');
			path.append(ServiceInfo.fileName);
			ServiceInfo info = ServiceInfo.load(path.toString());
			cachedMajor = Integer.parseInt(info.editorId);
			cachedMinor = Integer.parseInt(info.serviceId);
			return true;
		}
		catch (SAXException se) {
			// Either failure zeroes both cached ids so getVersion returns 0.
			cachedMajor = 0;
			cachedMinor = 0;
			return false;
		}
		catch (NumberFormatException nfe) {
			cachedMajor = 0;
			cachedMinor = 0;
			return false;
		}
	}

	private static char toHexDigit(byte nibble) {
		// Adds 0x30 for values 0-9 and 0x37 for 10-15, so 10 + 0x37 = 0x41 gives 'A'.
		return (char) ((nibble > 9) ? (nibble + 0x37) : (nibble + 0x30));
	}

	// checks if a character needs to be encoded
	private static boolean needsEscape(char ch) {
		final String escapedChars = "\"<>%\\^[]`+$,@:;/!#?=&";
		// Space, control characters and everything from 0x7B upward are escaped along with the
		// listed punctuation.
		if (escapedChars.indexOf(ch) != -1 || ch <= 0x20 || ch >= 0x7B) {
			return true;
		}
		return false;
	}

	// URL encoding process
	private static String urlEncode(String input) {
		String output = "";
		char[] hex = new char[2];
		int len, i;

		for (i = 0, len = input.length(); i < len; i++) {
			char ch = input.charAt(i);
			if (needsEscape(ch)) {
				output += "%";
				// high and low nibble
				hex[0] = toHexDigit((byte) (ch >> 4));
				hex[1] = toHexDigit((byte) (ch % 0x10));
				output += hex[0];
				output += hex[1];
			}
			else {
				output += ch;
			}
		}
		return output;
	}

	/**
	 * Saves the certificate received in response into the certificate file
	 * 
	 * @param certificate
	 *            The certificate hex-encoded
	 * @return true if the certificate was written, false otherwise
	 */
	private boolean saveCertificate(String certificate) {
		// Writes the decoded bytes to the per-editor, per-service file that loadVersionCertificate
		// reads back. A failed hex decode returns false without touching the file.
		boolean valid = false;
		String path = certFileName(header.editorId, header.serviceId);

		int size = HexCodec.decodedLength(certificate.toCharArray());
		byte[] data = new byte[size];
		boolean decoded = HexCodec.decode(certificate.toCharArray(), data) == 0;
		if (decoded) {
			OutputStream out = null;
			FileConnection fileConn = null;
			try {
				String folderPath = path.substring(0, path.lastIndexOf('/') + 1);
				if (!FileStore.exists(folderPath)) {
					FileStore.mkdir(folderPath);
				}
				fileConn = FileStore.open(path);
				out = fileConn.openOutputStream();
				if (out != null) {
					out.write(data);
					valid = true;
				}
			}
			catch (IOException ioe) {
				valid = false;
			}
			finally {
				if (out != null) {
					try { out.close(); } catch (IOException ioe) {}
				}
				if (fileConn != null) {
					try { fileConn.close(); } catch (IOException ioe) {}
				}
			}
		}
		return valid;
	}

	private void loadDrmFile() {

		byte[] data = readDrmFile();
		boolean validSig = true;
		// Signature
		if (data != null) {
			byte[] sig = new byte[64];
			byte[] drmHash = new byte[86];
			boolean isValid = true;

			String dataStr = new String(data);

			int hashIt = dataStr.indexOf("hash=");
			if (hashIt == -1) {
				isValid = false;
			}
			else {
				// Skips the marker plus one further character, then copies the 86 stored hex
				// characters of the hash.
				hashIt += "hash=".length() + 1;
				System.arraycopy(data, hashIt, drmHash, 0, drmHash.length);
				byte[] drmHashPart = new byte[] {
						0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x30,
						0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x30,
						0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x30,
						0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x30,
						0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x30,
						0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x30,
						0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x30,
						0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x30,
						0x31, 0x32, 0x33, 0x34, 0x35, 0x36
				};
				// Overwrites the hash field with the fixed pattern of the same 86-byte length, so
				// the hashed buffer keeps its size and the value computed here is independent of
				// the stored hash.
				System.arraycopy(drmHashPart, 0, data, hashIt, drmHashPart.length);

				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

				HashState hashState = new HashState();
				hashState.init();
				try {
					// The hash length argument is given in bits, hence data.length * 8.
					hashState.update(in, data.length * 8);
				}
				catch (IOException e) {}
				hashState.digest(sig);
				char[] hashHex = new char[HexCodec.encodedLength(64)];
				HexCodec.encode(sig, hashHex);
				// Only the first 86 hex characters of the encoded 64-byte digest are compared; the
				// first mismatch fails the check.
				for (int i = 0; i < drmHash.length && validSig; i++) {
					if (drmHash[i] != hashHex[i]) {
						validSig = false;
						isValid = false;
					}
				}
			}
			// The descriptor XML is parsed into features only when the hash matched; parse errors
			// are swallowed.
			if (isValid) {
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser p = spf.newSAXParser();
					p.parse(new ByteArrayInputStream(data),
							new DrmXmlHandler(features));
				}
				catch (SAXException se) {
				}
				catch (ParserConfigurationException pce) {
				}
				catch (IOException ioe) {
				}
			}
		}
	}

	/**
	 * Little-endian layout: magic, version 0x10001, signature, key index, editor id, service id,
	 * one ignored int, two length-prefixed strings that are read and dropped, an options byte, the
	 * minimum version, the length-prefixed server URL and the content length. Any read failure
	 * returns false.
	 */
	private static boolean readHeader(LittleEndianInputStream in,
			CertHeader header, boolean[] formatHint) {
		boolean isRead = false;
		int bufferLength = 0;
		int signatureBlobLength = 0;
		formatHint[0] = false;
		formatHint[1] = false;
		formatHint[2] = false;
		try {
			int id = in.readInt();
			// When the magic differs, the low 24 bits are matched against three other patterns to
			// set the second hint.
			if (id != 0x2053424D) {
				if ((id & 0xFFFFFF) == 0x535746
						|| (id & 0xFFFFFF) == 0x53574A
						|| (id & 0xFFFFFF) == 0x535750) {
					formatHint[1] = true;
				}
			}
			else {
				formatHint[0] = true;
				int version = in.readInt();
				if (version != 0x10001) {
					formatHint[2] = true;
				}
				else {
					in.readFully(header.signature);
					header.keyIndex = in.readInt();
					header.editorId = in.readInt();
					header.serviceId = in.readInt();
					in.readInt();
					int idClear = in.readInt();
					if (idClear > 0) {
						checkAvailable(in, idClear);
						byte[] tempBuffer = new byte[idClear];
						in.readFully(tempBuffer);
						String realm = new String(tempBuffer);
						bufferLength += idClear;
					}
					int privateIdClear = in.readInt();
					if (privateIdClear > 0) {
						checkAvailable(in, privateIdClear);
						byte[] tempBuffer = new byte[privateIdClear];
						in.readFully(tempBuffer);
						String privateId = new String(tempBuffer);
						bufferLength += privateIdClear;
					}
					header.options = in.readByte();
					header.minVersion = in.readInt();
					int signatureBlobLenClear = in.readInt();
					if (signatureBlobLenClear > 0) {
						checkAvailable(in, signatureBlobLenClear);
						byte[] tempBuffer = new byte[signatureBlobLenClear];
						in.readFully(tempBuffer);
						header.serverUrl = new String(tempBuffer);
						bufferLength += signatureBlobLenClear;
					}
					header.contentLength = in.readInt();
					// The payload starts at 0x12D plus the variable string lengths. For example, a
					// 10-byte first string, no second string and a 40-byte URL give 301 + 50 =
					// 351.
					header.dataOffset = 0x12D + bufferLength;
					isRead = true;
				}
			}
		}
		catch (IOException e) {
			isRead = false;
		}
		return isRead;
	}

	/**
	 * Rejects a length prefix larger than the bytes left, so a corrupt length fails the read
	 * instead of allocating a huge buffer.
	 */
	private static void checkAvailable(LittleEndianInputStream in, int length) throws IOException {
		if (length > in.available()) {
			throw new IOException();
		}
	}

	/**
	 * When AppConfig.isSunWtk() is true, no file is read and bit 0x40 is set. Otherwise the
	 * certificate file is parsed.
	 */
	private boolean loadVersionCertificate(int editorId, int serviceId, byte[] defaultKey) {
		boolean loaded = false;
		String file = certFileName(editorId, serviceId);
		int[] error = new int[] { 0 };
		if (AppConfig.isSunWtk()) {
			flags |= FLAG_ENCRYPT;
			loaded = true;
		}
		else {
			try {
				byte[] fileBuffer = readFile(file);
				if (fileBuffer != null) {
					loaded = parseVersionCertificate(fileBuffer, editorId,
						serviceId, defaultKey, error);
				}
			}
			catch (IOException ioe) {
			}
		}
		if (loaded) {
			// A service ids file whose ids differ from the header records error 18 with subcode
			// -123 and clears bit 0x40; a missing file caches the header ids instead.
			if (readServiceIds()) {
				if (cachedMajor != editorId || cachedMinor != serviceId) {
					cachedMajor = 0;
					cachedMinor = 0;
					setError(18, -123);
					loaded = false;
					flags &= ~0x40;
				}
			}
			else {
				cachedMajor = editorId;
				cachedMinor = serviceId;
			}
		}
		else if (error[0] == -120) {
			try {
				FileStore.delete(file);
			}
			catch (IOException ioe) {
			}
		}
		return loaded;
	}

	/**
	 * Layout: magic, short version 2, a 256-byte signature, then a signed body of data.length -
	 * 262 bytes, where 6 covers the int and the short. For example, a 1000-byte file has a
	 * 738-byte body. A wrong magic or editor/service mismatch returns false with error left
	 * unchanged.
	 */
	private boolean parseVersionCertificate(byte[] data, int editorId,
			int serviceId, byte[] defaultKey, int[] error) {
		boolean parsed = false;
		try {
			LittleEndianInputStream in = new LittleEndianInputStream(
					new ByteArrayInputStream(data));
			int id = in.readInt();
			short version = in.readShort();
			if (id == 0x2043424D && version == 0x2) {
				byte[] signature = new byte[256];
				in.readFully(signature);
				// mark and reset let the first body int be peeked as the key index, then let
				// verify consume the whole body before it is read again field by field.
				in.mark(4);
				int phoneMask = in.readInt();
				in.reset();
				Decryptor decryptor = new Decryptor();
				Decryptor.PublicKey keyTable = decryptor.new PublicKey();
				if (selectKeys(phoneMask, keyTable)) {
					in.mark(data.length - (signature.length + 6));
					int status = decryptor.verify(
							keyTable, in, data.length
									- (signature.length + 6),
							new LittleEndianInputStream(new ByteArrayInputStream(
									signature)), signature.length);
					in.reset();
					if (status == 0) {
						in.skip(4);
						// The key block, defaultKey.length bytes long, is read into a fresh array
						// and passed through unwrapKey. The reset leaves the stream right after
						// the key block, where the ids follow.
						if (defaultKey != null && defaultKey.length > 0) {
							byte[] encKey = new byte[defaultKey.length];
							in.readFully(encKey);
							in.mark(encKey.length);
							decryptor.unwrapKey(keyTable, in, encKey.length,
									new EncryptingOutput(new ByteSink(encKey)));
							in.reset();
						}
						int editorIdClear = in.readInt();
						if (editorIdClear == editorId && in.readInt() == serviceId) {
							// Binding types: 1 checks the IMSI, and 3 adds an expiry. 4 checks
							// prefix tables, and 6 adds an expiry before the tables. A non-zero
							// short before an expiry gives -118, and an unknown type gives -117.
							switch (in.readShort()) {
							case 1:
								parsed = checkImsi(in, error);
								break;
							case 3:
								if (checkImsi(in, error)) {
									if (in.readShort() == 0) {
										parsed = checkExpiry(in, error);
									}
									else {
										error[0] = -118;
									}
								}
								break;
							case 4:
								parsed = checkPhoneIdTable(in, error);
								break;
							case 6:
								if (in.readShort() == 0) {
									if (checkExpiry(in, error)) {
										parsed = checkPhoneIdTable(in, error);
									}
								}
								else {
									error[0] = -118;
								}
								break;
							default:
								error[0] = -117;
							}
						}
					}
				}
			}
		}
		catch (IOException ioe) {
			error[0] = -108;
		}
		// Bit 0x40 is what later lets handleResponseUrl commit data and suppresses generic reply
		// errors.
		if (parsed) {
			flags |= FLAG_ENCRYPT;
		}
		return parsed;
	}

	/**
	 * Keys are numbered from 1. A value above the table size returns false. The first int of an
	 * entry is skipped and the rest is loaded into key; with one entry, only index 1 maps to a
	 * key.
	 */
	private static boolean selectKeys(int value, Decryptor.PublicKey key) {
		boolean newKey = false;
		// Serialized public keys, selected by a 1-based index
		byte[][] keysSeries = new byte[][] { {
			0x00, 0x00, 0x00, 0x00
		} };
		if (value <= keysSeries.length) {
			byte[] keys = keysSeries[value - 1];
			DataInput in = new LittleEndianInputStream(
					new ByteArrayInputStream(keys));
			try {
				in.readInt();
			}
			catch (IOException ioe) {
			}
			key.load(in);
			newKey = true;
		}
		return newKey;
	}

	/**
	 * Accepts the stored number when it equals either the numeric IMSI or the numeric IMEI. A
	 * mismatch gives -109; a read error or missing property gives -108.
	 */
	private static boolean checkPhoneIds(DataInput in, int[] error) {
		boolean ok = false;
		try {
			long imsi = in.readLong();
			long phoneImsi = parseNumber(getImsi(false));
			long phoneImei = parseNumber(getImei());
			if (imsi != phoneImsi && imsi != phoneImei) {
				error[0] = -109;
			}
			else {
				ok = true;
			}
		}
		catch (IOException ioe) {
			error[0] = -108;
		}
		return ok;
	}

	/**
	 * Same as checkPhoneIds but matches the IMSI only.
	 */
	private static boolean checkImsi(DataInput in, int[] error) {
		boolean ok = false;
		try {
			long imsi = in.readLong();
			long phoneImsi = parseNumber(getImsi(false));
			if (imsi != phoneImsi) {
				error[0] = -109;
			}
			else {
				ok = true;
			}
		}
		catch (IOException ioe) {
			error[0] = -108;
		}
		return ok;
	}

	private static boolean checkExpiry(DataInput in, int[] error) {
		boolean ok = false;
		try {
			// The stored value is unsigned seconds, converted to milliseconds. An elapsed time
			// gives -120, which makes the callers delete the certificate file.
			long signatureTimestamp = (0xFFFFFFFFL & in.readInt()) * 1000;
			ok = signatureTimestamp >= System.currentTimeMillis();
			if (!ok) {
				error[0] = -120;
			}
		}
		catch (IOException ioe) {
			error[0] = -108;
		}
		return ok;
	}

	/**
	 * Keeps the leading msbLength decimal digits. For example, 123456789012345 with 6 is divided
	 * by 10^9, giving 123456. Zero, negative numbers, or msbLength at or above the digit count
	 * come back unchanged.
	 */
	private static long truncateNumber(long number, int msbLength) {
		int lsbLength = 0;
		long t = number;
		while (t > 0) {
			lsbLength++;
			t /= 10;
		}
		long trunc = 1;
		for (int i = msbLength; i < lsbLength; i++) {
			trunc *= 10;
		}
		trunc = number / trunc;
		return trunc;
	}

	/**
	 * Two tables of 9-byte entries, each a prefix length byte and a long. The IMEI must match a
	 * prefix in the first table, after which the rest of that table is skipped. Only then must the
	 * IMSI match the second table. An empty table passes, and a mismatch leaves error unchanged.
	 */
	private boolean checkPhoneIdTable(DataInput in, int[] error) {

		boolean ok = false;
		try {
			int tableLength;
			int tableLengthMcc;
			boolean hasImei = true;
			boolean hasImsi = true;
			byte mnc;
			long mcc;
			tableLength = in.readUnsignedShort();
			tableLengthMcc = in.readUnsignedShort();
			String imsiTemp = getImsi(false);
			long imsi = parseNumber(imsiTemp);
			long imei = parseNumber(getImei());
			for (int i = 0; i < tableLength; i++) {
				mnc = in.readByte();
				mcc = in.readLong();
				long truncImei = truncateNumber(imei, mnc);
				hasImei = truncImei == mcc;
				if (hasImei) {
					// Skips the remaining entries so that the IMSI table is read from its start; a
					// match at i=0 of 3 entries skips (3-0-1)*9 = 18 bytes.
					in.skipBytes((tableLength - i - 1) * 9);
					break;
				}
			}
			if (hasImei) {
				for (int i = 0; i < tableLengthMcc; i++) {
					mnc = in.readByte();
					mcc = in.readLong();
					long truncImsi = truncateNumber(imsi, mnc);
					hasImsi = truncImsi == mcc;
					if (hasImsi) {
						break;
					}
				}
			}
			ok = hasImei && hasImsi;
		}
		catch (IOException ioe) {
			error[0] = -108;
		}
		return ok;
	}

	/**
	 * Loads and checks the stored certificate
	 * 
	 * @param error
	 *            An int array where a reference to an error (if any) will be
	 *            returned
	 * @return true if the certificate is valid for this phone, false otherwise
	 */
	private boolean loadCertificate(int[] error) {
		// Mirrors loadVersionCertificate: no file is read when AppConfig.isSunWtk() is true, a
		// read failure gives -113, and an expired file (-120) is deleted.
		if (AppConfig.isSunWtk()) {
			return true;
		}
		boolean loaded = false;

		String file = AppConfig.rootPath + TAG_FOLDER + TAG_CERT;
		try {
			byte[] fileBuffer = readFile(file);
			if (fileBuffer != null && parseCertificate(fileBuffer, error)) {
				loaded = true;
			}
		}
		catch (IOException ioe) {
			error[0] = -113;
		}
		if (!loaded && (error[0] == -120)) {
			try {
				FileStore.delete(file);
			}
			catch (IOException ioe) {
			}
		}
		return loaded;
	}

	/**
	 * Parses the certificate
	 * 
	 * @param data
	 *            The certificate
	 * @param error
	 *            A reference to an int to store the error (if any)
	 * @return True if the certificate was valid
	 */
	private boolean parseCertificate(byte[] data, int[] error) {
		boolean valid = false;
		try {
			LittleEndianInputStream in = new LittleEndianInputStream(
					new ByteArrayInputStream(data));
			int id = in.readInt();
			short version = in.readShort();
			// Same structure as parseVersionCertificate but with a different magic. A wrong magic
			// gives -107 and a failed signature check gives -108.
			if (id != 0x4350424D || version != 0x2) {
				error[0] = -107;
			}
			else {
				byte[] signature = new byte[256];
				in.readFully(signature);
				in.mark(4);
				int phoneMask = in.readInt();
				in.reset();
				Decryptor decryptor = new Decryptor();
				Decryptor.PublicKey keyTable = decryptor.new PublicKey();
				if (selectKeys(phoneMask, keyTable)) {
					in.mark(data.length - (signature.length + 6));
					int status = decryptor.verify(
							keyTable, in, data.length
									- (signature.length + 6),
							new LittleEndianInputStream(new ByteArrayInputStream(
									signature)), signature.length);
					in.reset();
					if (status != 0) {
						error[0] = -108;
					}
					else {
						// Skips the key index and one more int, then reads the binding type; only
						// types 1 and 3 are accepted here, using checkPhoneIds.
						in.skip(8);
						switch (in.readShort()) {
						case 1:
							valid = checkPhoneIds(in, error);
							break;
						case 3:
							if (checkPhoneIds(in, error)) {
								if (in.readShort() == 0) {
									valid = checkExpiry(in, error);
								}
								else {
									error[0] = -118;
								}
							}
							break;
						default:
							error[0] = -117;
						}
					}
				}
			}
		}
		catch (IOException ioe) {
			error[0] = -108;
		}
		return valid;
	}

	/**
	 * Creates a string that represents the path and name of a certificate file
	 * 
	 * @param vendor
	 *            A certificate vendor id
	 * @param appId
	 *            An application id given by a vendor
	 * @return A string with the file name of the certificate
	 */
	private String certFileName(int vendor, int appId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(AppConfig.rootPath);
		buffer.append(TAG_FOLDER);
		buffer.append(padLeft(String.valueOf(vendor)));
		buffer.append(padLeft(String.valueOf(appId)));
		buffer.append(".cer");
		return buffer.toString();
	}

	/**
	 * Pads a string with zeros at the left until it has a length of 8
	 * 
	 * @param number
	 *            The string to be modified
	 * @return A string with a length of at least 8
	 */
	private static String padLeft(String number) {
		StringBuffer buffer = new StringBuffer(8);
		for (int i = number.length(); i < 8; i++) {
			buffer.append("0");
		}
		buffer.append(number);
		return buffer.toString();
	}

	/**
	 * Retrieves the phone IMSI; on Sony Ericsson devices the property value is
	 * replaced by its checksum
	 * 
	 * @param asHex
	 *            Whether the checksum is returned as a "0x" prefixed hex string
	 * @return The phone IMSI
	 * @throws IOException
	 *             If the property was not available
	 */
	public static String getImsi(boolean asHex) throws IOException {
		String imsiStr = null;
		String imsiProp = AppConfig.imsi;
		// The property name comes from AppConfig.imsi. When that name starts with the listed
		// prefix, the value is replaced by its CRC-64 checksum.
		if (imsiProp != null) {
			imsiStr = System.getProperty(imsiProp);
			if (imsiStr != null && imsiProp.startsWith("com.sonyericsson")) {
				Crc64 crc64 = new Crc64();
				long crc = crc64.checksum(imsiStr);
				if (asHex) {
					// The low 32 bits are padded to 8 hex digits, but the high part is not, so a
					// checksum with high part 0x1 and low part 0xA becomes "0x10000000A".
					StringBuffer leftNibbles = new StringBuffer(Integer.toHexString((int) (crc & 0xFFFFFFFFL)).toUpperCase());
					while (leftNibbles.length() < 8) {
						leftNibbles.insert(0, '0');
					}
					imsiStr = new StringBuffer().append("0x")
							.append(Integer.toHexString((int) (crc >>> 0x20)).toUpperCase())
							.append(leftNibbles.toString()).toString();
				}
				else {
					// The decimal form comes from Long.toString and can be negative.
					imsiStr = Long.toString(crc).toUpperCase();
				}
			}
		}
		if (imsiStr == null) {
			throw new IOException("GetPhoneIMSI: Cannot retrieve property: " + imsiProp);
		}
		return imsiStr;
	}

	/**
	 * The property name comes from AppConfig.imei; a missing name or value throws IOException.
	 */
	public static String getImei() throws IOException {
		String imeiStr = null;
		String imeiProp = AppConfig.imei;
		if (imeiProp != null) {
			imeiStr = System.getProperty(imeiProp);
		}
		if (imeiStr == null) {
			throw new IOException("GetPhoneIMEI: Cannot retrieve property: " + imeiProp);
		}
		return imeiStr;
	}

	private static String getLocale() {
		final String TAG_LOCALE = "microedition.locale";
		// Keeps the language part only, so "en-US" becomes "en".
		return System.getProperty(TAG_LOCALE).substring(0, 2);
	}

	/**
	 * A "0x" or "0X" prefix selects hex. Otherwise decimal is tried, and if that fails, only the
	 * digits are collected, so "35-12 34" becomes 351234. Null returns 0.
	 */
	private static long parseNumber(final String number) {
		long value = 0;
		if (number != null) {
			final String HEX_PREFIX = "0x";
			if (number.length() >= HEX_PREFIX.length() &&
					number.charAt(0) == '0' &&
					(number.charAt(1) == 'X' || number.charAt(1) == 'x')) {
				value = Long.parseLong(number.substring(HEX_PREFIX.length()), 16);
			}
			else {
				try {
					value = Long.parseLong(number);
				}
				catch (NumberFormatException nfe) {
					for (int i = 0; i < number.length(); i++) {
						char c = number.charAt(i);
						if (c >= '0' && c <= '9') {
							value = value * 10 + (c - '0');
						}
					}
				}
			}
		}
		return value;
	}

	/**
	 * Reads a file
	 * 
	 * @param file
	 *            The file to be loaded
	 * @throws IOException
	 *             If the file couldn't be loaded
	 * @return A byte array with the file contents
	 */
	private static byte[] readFile(String file) throws IOException {
		FileConnection conn = null;
		InputStream in = null;
		byte[] data = null;
		try {
			conn = (FileConnection) Connector.open(file, Connector.READ);

			// An empty file yields null instead of an exception; open and read failures propagate
			// after both resources are closed.
			int size = (int) conn.fileSize();
			if (size > 0) {
				in = conn.openInputStream();
				if (in != null) {
					data = new byte[size];
					StreamUtil.readFully(in, data, 0, size, null);
				}
			}
		}
		finally {
			if (in != null) {
				try { in.close(); } catch (IOException ioe) {}
			}
			if (conn != null) {
				try { conn.close(); } catch (IOException ioe) {}
			}
		}

		return data;
	}
}
