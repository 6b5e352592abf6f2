package com.google.android.apps.gcd.discovery.security;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Bytes;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * To generated shared secret we use SPAKE2 (simple password exponential key exchange) algorithm
 * with P224 curve.
 *
 * Basically SPAKE2 is used to negotiate a key shared between a client and a server using a
 * password in such a way that the password cannot be derived from what is transmitted and
 * a compromised password will not compromise the key itself.
 */
public class SpakeP224 implements Parcelable {
  private static final String ELIPTIC_CURVE_P224 = "P-224";
  private static final int HEX_RADIX = 16;
  static final int POINT_SIZE_BYTES = 28;

  private final boolean isClient;
  private final BigInteger passwordHash;
  private final BigInteger valueX;
  private final ECPoint pointX;

  public static final Parcelable.Creator<SpakeP224> CREATOR = new Parcelable.Creator<SpakeP224>() {
    @Override
    public SpakeP224 createFromParcel(Parcel source) {
      return new SpakeP224(source);
    }

    @Override
    public SpakeP224[] newArray(int size) {
      return new SpakeP224[size];
    }
  };

  // Base point G
  private static final BigInteger BASE_POINT_X = new BigInteger(
      "B70E0CBD6BB4BF7F321390B94A03C1D356C21122343280D6115C1D21", HEX_RADIX);
  private static final BigInteger BASE_POINT_Y = new BigInteger(
      "BD376388B5F723FB4C22DFE6CD4375A05A07476444D5819985007E34", HEX_RADIX);

  // M
  private static final BigInteger KM_VALUE_X = new BigInteger(
      "4D48C8EA8D23392E07E851FA6AA82048094E051372499C6FBA62A74B", HEX_RADIX);
  private static final BigInteger KM_VALUE_Y = new BigInteger(
      "6C185CABD52E2E8A9E2D21B0EC4EE141211FE29D64EA4D04463AE833", HEX_RADIX);

  // N
  private static final BigInteger KN_VALUE_X = new BigInteger(
      "0B1CFC6A407CDCB15DC1704CD13EDAAB8FDEFF8CFBFB50D2C81DE2C2", HEX_RADIX);
  private static final BigInteger KN_VALUE_Y = new BigInteger(
      "3E14F62996080907B56DD282071AA7A121C39934BC30DA5BCBC6A3CC", HEX_RADIX);

  private static final BigInteger TWO_COMPLEMENT_VAL = BigInteger.ONE.shiftLeft(POINT_SIZE_BYTES*8);

  private static final ECCurve.Fp ELIPTIC_CURVE =
      (ECCurve.Fp) NISTNamedCurves.getByName(ELIPTIC_CURVE_P224).getCurve();

  private static final ECPoint BASE_POINT = ELIPTIC_CURVE.createPoint(BASE_POINT_X, BASE_POINT_Y);
  private static final ECPoint KM = ELIPTIC_CURVE.createPoint(KM_VALUE_X, KM_VALUE_Y);
  private static final ECPoint KN = ELIPTIC_CURVE.createPoint(KN_VALUE_X, KN_VALUE_Y);

  public static SpakeP224 newClientInstance(String password) {
    return newClientInstance(password.getBytes());
  }

  public static SpakeP224 newClientInstance(byte[] password) {
    return new SpakeP224(password, true);
  }

  public static SpakeP224 newServerInstance(String password) {
    return newServerInstance(password.getBytes());
  }

  public static SpakeP224 newServerInstance(byte[] password) {
    return new SpakeP224(password, false);
  }

  static BigInteger computePositivePasswordHash(byte[] password) {
    byte[] passwordHash = Arrays.copyOf(Sha256.compute(password), POINT_SIZE_BYTES);
    BigInteger passwordHashVal = new BigInteger(passwordHash);

    // java.math.BigIntege does not have unsigned types. Hence, in java, BigIntege(2 complement)
    // values can be negative. Since we want to work with P224 happy with positive values only,
    // we need a way to convert negative numbers to positive ones. Since 2's complement method
    // applied on a negative value gives positive hex value, w the help of BigInteger we can do
    // similar operation to get a positive number. The condition to check if a number is negative
    // or not is done by 28 bytes length constraint. So any password hash that translates to
    // negative number is converted to positive number in case it is of 28 bytes size.
    if (passwordHashVal.compareTo(BigInteger.ZERO) < 0) {
      passwordHashVal = passwordHashVal.add(TWO_COMPLEMENT_VAL); // 224 bits num is considered.
    }
    return passwordHashVal;
  }

  private static byte[] getRandomBytes() {
    byte[] valueX = new byte[POINT_SIZE_BYTES];
    // TODO: Should we move this to a singleton or why to create it here, every time?
    new SecureRandom().nextBytes(valueX);
    return valueX;
  }

  SpakeP224(byte[] password, boolean isClient) {
    this(password, isClient, getRandomBytes());
  }

  SpakeP224(byte[] password, boolean isClient, byte[] valueX) {
    this.isClient = isClient;
    this.passwordHash = computePositivePasswordHash(password);
    this.valueX = new BigInteger(valueX);
    this.pointX = BASE_POINT.multiply(this.valueX);
  }

  private SpakeP224(Parcel in) {
    this.isClient = in.readInt() != 0;
    this.passwordHash = new BigInteger(in.readString(), HEX_RADIX);
    this.valueX = new BigInteger(in.readString(), HEX_RADIX);
    this.pointX = BASE_POINT.multiply(this.valueX);
  }

  public String computeCommitmentAsBase64() {
    return BaseEncoding.base64().encode(computeCommitment());
  }

  public byte[] computeCommitment() {
    ECPoint pointK = (isClient ? KM : KN).multiply(passwordHash);
    return encodePoint(pointX.add(pointK));
  }

  public String computeKeyAsBase64(byte[] key) {
    return BaseEncoding.base64().encode(computeKey(key));
  }

  public String computeKeyAsBase64(String key) {
    return BaseEncoding.base64().encode(computeKey(key));
  }

  public byte[] computeKey(String key) {
    byte[] decodedKey = BaseEncoding.base64().decode(key);
    return computeKey(decodedKey);
  }

  public byte[] computeKey(byte[] key) {
    // Parse Y
    if (key.length != 2 * POINT_SIZE_BYTES) {
      throw new IllegalArgumentException("Incorrect commitment length");
    }

    BigInteger commitmentX = new BigInteger(Arrays.copyOfRange(key, 0, POINT_SIZE_BYTES));
    if (commitmentX.compareTo(BigInteger.ZERO) < 0) {
      /**
       * Converts negative to positive value.
       * 224 bits num considered since P224 curve.
       */
      commitmentX = commitmentX.add(TWO_COMPLEMENT_VAL);
    }

    BigInteger commitmentY =
        new BigInteger(Arrays.copyOfRange(key, POINT_SIZE_BYTES, 2 * POINT_SIZE_BYTES));
    if (commitmentY.compareTo(BigInteger.ZERO) < 0) {
      commitmentY = commitmentY.add(TWO_COMPLEMENT_VAL);
    }

    ECPoint commitment = ELIPTIC_CURVE.createPoint(commitmentX, commitmentY);

    ECPoint pointK = (isClient ? KN : KM).multiply(passwordHash);
    ECPoint y = commitment.subtract(pointK);

    return encodePoint(y.multiply(valueX));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.isClient ? 1 : 0);
    dest.writeString(this.passwordHash.toString(HEX_RADIX));
    dest.writeString(this.valueX.toString(HEX_RADIX));
  }

  private byte[] encodePoint(ECPoint point) {
    ECPoint normalizedPoint = point.normalize();
    return Bytes.concat(
        normalizedPoint.getXCoord().getEncoded(), normalizedPoint.getYCoord().getEncoded());
  }
}
