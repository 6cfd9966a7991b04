package de.o33.license.bo;

import de.o33.license.bo.validate.ValidatorBO;
import de.o33.license.bo.validate.condition.Condition;
import de.o33.license.bo.validate.condition.ExpirationDateCondition;
import de.o33.license.bo.validate.condition.MaxAllowedUsersCondition;
import de.o33.license.bo.validate.condition.ProductNumberCondition;
import de.o33.license.bo.validate.condition.StarfaceServerLicenseCondition;
import de.o33.license.bo.validate.condition.StarfaceVersionCondition;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.persistence.PersistenceException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import java8.util.function.Consumer;
import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;
import org.local.bouncycastle.openpgp.PGPException;
import org.threeten.bp.ZonedDateTime;

/**
 * Accesses and parses the license file
 */
public class LicenseFileBO {

    private static final int EXPIRE_WARNING_DAYS = 8;

    private static final String PRODUCT_NUMBER = "productNumber";
    private static final String VALID_UNTIL = "validUntil";
    private static final String ALLOWED_STARFACE_VERSION = "allowedStarfaceVersion";
    private static final String SERVER_LICENSE_KEY = "serverLicenseKey";
    private static final String MAX_ALLOWED_USER = "maxAllowedUser";

    private ValidatorBO validatorBO;

    private String productNumber;
    private ZonedDateTime validUntil;
    private String allowedStarfaceVersion;
    private String serverLicenseKey;
    private Integer maxAllowedUser;

    /**
     * Reads data from encrypted file and validate it
     *
     * @param context   Current runtime environment
     * @param path      Path to license file
     * @throws IOException
     * @throws PersistenceException
     * @throws PGPException
     */
    public LicenseFileBO(IRuntimeEnvironment context, String path) throws IOException, PersistenceException, PGPException {

        // Decryption happens before anything else; an I/O or PGP failure propagates out of the
        // constructor.
        DecryptBO decryptBO = new DecryptBO(path);
        String message = decryptBO.getDecryptedMessageFromFile();

        // On a null message the constructor returns here, so validatorBO and every license field
        // stay null and no expiration mail is handled.
        if (message == null) {
            return;
        }

        // Splits on LF or CRLF. String.split drops trailing empty strings, so a final newline adds
        // no line, but an empty line in the middle does.
        List<String> lines = Arrays.asList(message.split("\\r?\\n"));

        StreamSupport.stream(lines)
                .map(new Function<String, Pair<String, String>>() {
                    @Override
                    public Pair<String, String> apply(String line) {
                        // Each line must be "key;value". Text after a second ';' is ignored, and a
                        // line without ';' (including an empty one) throws
                        // ArrayIndexOutOfBoundsException at split[1].
                        String[] split = line.split(";");
                        return new ImmutablePair<>(split[0], split[1]);
                    }
                })
                .forEach(new Consumer<Pair<String, String>>() {
                    @Override
                    public void accept(Pair<String, String> pair) {
                        String key = pair.getKey();
                        String val = pair.getValue();

                        // Unknown keys are ignored. When a key repeats, the last line wins.
                        if (PRODUCT_NUMBER.equals(key)) {
                            productNumber = val;
                        } else if (VALID_UNTIL.equals(key)) {
                            // Must be an ISO zoned date-time with offset, as ZonedDateTime.parse
                            // expects; anything else throws DateTimeParseException.
                            validUntil = ZonedDateTime.parse(val);
                        } else if (ALLOWED_STARFACE_VERSION.equals(key)) {
                            allowedStarfaceVersion = val;
                        } else if (SERVER_LICENSE_KEY.equals(key)) {
                            serverLicenseKey = val;
                        } else if (MAX_ALLOWED_USER.equals(key)) {
                            // A non-numeric value throws NumberFormatException. A missing key
                            // leaves the field null.
                            maxAllowedUser = Integer.parseInt(val);
                        }
                    }
                });

        // Conditions are built from whatever was parsed; a key missing from the file reaches its
        // condition as null.
        this.validatorBO = new ValidatorBO();
        this.validatorBO.addCondition(new ExpirationDateCondition(context, validUntil));
        this.validatorBO.addCondition(new MaxAllowedUsersCondition(context, maxAllowedUser));
        this.validatorBO.addCondition(new StarfaceServerLicenseCondition(context, serverLicenseKey));
        this.validatorBO.addCondition(new StarfaceVersionCondition(allowedStarfaceVersion));
        this.validatorBO.addCondition(new ProductNumberCondition(context, productNumber));

        // Runs on every construction, so each load of the license may send a mail. Needs
        // validUntil to be set.
        handleExpirationMail(context);
    }

    /**
     * Reads data from encrypted file and validate it
     * Add license file condition to check if the received productNumber fits to the one stored in the license file
     *
     * @param context   Current runtime environment
     * @param path      Path to license file
     * @param productNumber    Expected product number
     * @throws PGPException
     * @throws IOException
     * @throws PersistenceException
     */
    public LicenseFileBO(IRuntimeEnvironment context, String path, String productNumber) throws PGPException, IOException, PersistenceException {

        this(context, path);

        // A blank expected product number keeps the check built from the file alone. Otherwise
        // that check is swapped for one comparing the expected number with the file's.
        if (StringUtils.isNotBlank(productNumber)) {
            List<Condition> conditions = this.validatorBO.getConditions();
            List<Condition> conditionList = StreamSupport.stream(conditions)
                    .filter(new Predicate<Condition>() {
                        @Override
                        public boolean test(Condition condition) {
                            return !(condition instanceof ProductNumberCondition);
                        }
                    })
                    .collect(Collectors.<Condition>toList());
            this.validatorBO.setConditions(conditionList);
            // this.productNumber is the field read from the file; the bare productNumber is the
            // parameter.
            this.validatorBO.addCondition(new ProductNumberCondition(context, productNumber, this.productNumber));
        }

    }

    /**
     * Getter for product number
     *
     * @return product number
     */
    public String getProductNumber() {
        return productNumber;
    }

    /**
     * Getter for valid until
     *
     * @return date time
     */
    public ZonedDateTime getValidUntil() {
        return validUntil;
    }

    /**
     * Getter for allowed STARFACE version
     *
     * @return Allowed STARFACE version
     */
    public String getAllowedStarfaceVersion() {
        return allowedStarfaceVersion;
    }

    /**
     * Getter for Server License Key
     *
     * @return serverLicenseKey
     */
    public String getServerLicenseKey() {
        return serverLicenseKey;
    }

    /**
     * Getter for max allowed user for this license
     *
     * @return maxAllowedUser
     */
    public Integer getMaxAllowedUser() {
        return maxAllowedUser;
    }

    /**
     * Validates all conditions
     *
     * @return true if all conditions are satisfied, otherwise false
     */
    public boolean isValid() {
        return validatorBO.isValid();
    }

    /**
     * If validation isn't successful this method will return the failed validations
     *
     * @return List of fail reasons
     */
    public String getInvalidReason() {
        List<String> errors = validatorBO.getErrors();

        String separator = System.getProperty("line.separator");
        // The first error gets no " - " prefix; printInvalidReasons supplies it. Errors [a, b] on
        // Unix give "a\n - b".
        return StreamSupport.stream(errors)
                .collect(Collectors.joining(separator + " - "));
    }

    /**
     * Log errors to CLI to be viewed from module manager
     *
     * @param log Logger
     */
    public void printInvalidReasons(Log log) {
        StringBuilder sb = new StringBuilder();

        int size = validatorBO.getErrors().size();
        // With no errors, no header is added and only the empty reason string and the contact line
        // are logged.
        if (size == 1) {
            sb.append("\n\nThere is an issue with your license:\n\n - ");
        } else if (size > 1) {
            sb.append("\n\nThere are " + size + " issue with your license:\n\n - ");
        }

        sb.append(getInvalidReason())
                .append("\n\nPlease contact your STARFACE retail partner\n\n");

        log.error(sb.toString());
    }

    /**
     * Set Persistence key to open warning mail and send a "all-clear" mail if necessary
     *
     * @param context   Current runtime environment
     * @throws PersistenceException
     */
    public void handleExpirationMail(IRuntimeEnvironment context) throws PersistenceException {

        PersistenceBO persistenceBO = new PersistenceBO(context);
        MailBO mailBO = new MailBO(context, persistenceBO);

        ZonedDateTime warningMailSent = persistenceBO.getWarningMailBeenSend();

        // True only while expiry is more than EXPIRE_WARNING_DAYS ahead; with 8 days, the warning
        // window opens exactly 8 × 24 hours before validUntil and stays open after expiry.
        if (validUntil.minusDays(EXPIRE_WARNING_DAYS).isAfter(ZonedDateTime.now())) {
            // An all-clear goes out only if a warning was recorded earlier. The stored marker is
            // cleared either way.
            if (warningMailSent != null) {
                // send "all-clear" mail
                mailBO.sendAllClearMail();
            }
            // unset warning mail date
            persistenceBO.unsetWarningMailBeenSend();
        } else {
            // The stored timestamp limits the warning to once per window; it is cleared only after
            // the license moves outside the window again.
            if (warningMailSent == null) {
                // send warning mail
                mailBO.sendExpirationWarning(validUntil);
            }
        }

    }

}
