/*
 * Static helpers for short string building, integer mixing for hash rounds, password encoding for
 * PBE keys and BouncyCastle algorithm registration. None keeps state; each works from its
 * arguments alone, and int and long sums wrap on overflow.
 */
package com.limelight;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;

public abstract class Game$8$$ExternalSyntheticOutline0 {
    /**
     * Encoding 1 gives PKCS5 ASCII bytes, 2 gives PKCS5 UTF-8 bytes, and any other value falls
     * back to PKCS12 bytes. passwordEncodingName returns the matching label for the same codes.
     */
    public static byte[] passwordToBytes(int encoding, char[] password) {
        return encoding != 1 ? encoding != 2 ? PBEParametersGenerator.PKCS12PasswordToBytes(password) : PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password) : PBEParametersGenerator.PKCS5PasswordToBytes(password);
    }

    public static String passwordEncodingName(int encoding) {
        return encoding != 1 ? encoding != 2 ? "PKCS12" : "UTF8" : "ASCII";
    }

    public static String concatTwoInts(int first, int second, String prefix, String separator) {
        return new StringBuilder(prefix).append(first).append(separator).append(second).toString();
    }

    public static String concatStrings(String first, String second) {
        return first + second;
    }

    /**
     * Adds the three values, rotates the 32-bit sum left by shift, then adds addend. The other
     * rotate helpers follow the same pattern with two inputs or with no addend.
     */
    public static int ripemd320RotateAdd3(int a, int b, int c, int shift, int addend) {
        return Integer.rotateLeft(a + b + c, shift) + addend;
    }

    public static int sum4(int a, int b, int c, int d) {
        return a + b + c + d;
    }

    /**
     * Codes 1 to 5 map to NOT_PAIRED, PAIRED, PIN_WRONG, FAILED and ALREADY_IN_PROGRESS. Any other
     * code returns the text "null", not a null reference.
     */
    public static String pairStateName(int state) {
        return state != 1 ? state != 2 ? state != 3 ? state != 4 ? state != 5 ? "null" : "ALREADY_IN_PROGRESS" : "FAILED" : "PIN_WRONG" : "PAIRED" : "NOT_PAIRED";
    }

    public static int ripemd320RotateAdd2(int a, int b, int shift, int addend) {
        return Integer.rotateLeft(a + b, shift) + addend;
    }

    public static int ripemd160RotateAdd2(int a, int b, int shift, int addend) {
        return Integer.rotateLeft(a + b, shift) + addend;
    }

    public static int ripemd160RotateAdd3(int a, int b, int c, int shift, int addend) {
        return Integer.rotateLeft(a + b + c, shift) + addend;
    }

    /**
     * The long multiply and the adds wrap silently on overflow.
     */
    public static long multiplyAdd(long a, long b, long c, long d) {
        return (a * b) + c + d;
    }

    // Rotates the sum of the first three values left by shift, then adds addend
    public static int rotateLeftAdd3(int a, int b, int c, int shift, int addend) {
        // Matches Integer.rotateLeft for shifts 0 to 31: with shift 0 the right shift is by 32,
        // which Java masks to 0, so the result is the sum itself. Example: sum 0x80000001, shift 1
        // and addend 0 give 0x00000003.
        int sum = a + b + c;
        return ((sum >>> (32 - shift)) | (sum << shift)) + addend;
    }

    public static String concatInt(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * Appends the exception message; a null message appears as "null".
     */
    public static String appendMessage(IOException exception, StringBuilder sb) {
        sb.append(exception.getMessage());
        return sb.toString();
    }

    public static String concatWithInt(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String buildConcat(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }

    public static String concat3(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    public static String concatWithOid(String prefix, ASN1ObjectIdentifier identifier, String suffix) {
        return new StringBuilder(prefix).append(identifier).append(suffix).toString();
    }

    public static String withParametersClassName(String prefix, CipherParameters cipherParameters) {
        // Appends the runtime class name of the parameters, so a subclass shows its own name.
        return prefix.concat(cipherParameters.getClass().getName());
    }

    public static String appendIntAndString(StringBuilder sb, int value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static String appendStrings(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    public static String appendSequenceSize(ASN1Sequence sequence, StringBuilder sb) {
        sb.append(sequence.size());
        return sb.toString();
    }

    public static StringBuilder newAppendedBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /**
     * Completes the algorithm name by appending the identifier and registers it with the provider
     * under className. It then returns a new builder holding nextPrefix for the next entry.
     */
    public static StringBuilder addAlgorithmAndStartNext(StringBuilder sb, ASN1ObjectIdentifier identifier, ConfigurableProvider configurableProvider, String className, String nextPrefix) {
        sb.append(identifier);
        configurableProvider.addAlgorithm(sb.toString(), className);
        return new StringBuilder(nextPrefix);
    }

    public static ASN1ObjectIdentifier internedOid(String identifier) {
        // intern returns a shared instance for equal identifiers.
        return new ASN1ObjectIdentifier(identifier).intern();
    }

    /**
     * Throws ClassCastException for any non-null argument and returns normally only for null.
     */
    public static void failCastUnlessNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    public static void branchAll(ASN1ObjectIdentifier identifier, String first, String second, String third, String fourth) {
        identifier.branch(first);
        identifier.branch(second);
        identifier.branch(third);
        identifier.branch(fourth);
    }

    public static int md4RotateSum3(int a, int b, int c, int shift) {
        return Integer.rotateLeft(a + b + c, shift);
    }
}
