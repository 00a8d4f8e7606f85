package prirono;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;

/**
 * <p>
 * This holds the three necessary parameters to generate a DSA signature.
 * </p>
 * 
 */
public final class DsaParameters implements DSAParams {

    /**
     * getP returns prime, getQ returns subprime and getG returns generator. Values are stored as
     * given, with no checks and null accepted.
     */
    public final BigInteger prime;
    public final BigInteger subprime;
    public final BigInteger generator;

    /**
     * <p>
     * Default constructor. It will just set the three parameters of
     * this class.
     * </p>
     * 
     * @param prime
     * @param subprime
     * @param generator
     */
    public DsaParameters(BigInteger prime, BigInteger subprime, BigInteger generator) {
        this.prime = prime;
        this.subprime = subprime;
        this.generator = generator;
    }

    /**
     * <p>
     * Getter for the member generator
     * </p>
     * 
     * @see java.security.interfaces.DSAParams#getG()
     */
    @Override
    public BigInteger getG() {
        return generator;
    }

    /**
     * <p>
     * Getter for the member prime
     * </p>
     * 
     * @see java.security.interfaces.DSAParams#getP()
     */
    @Override
    public BigInteger getP() {
        return prime;
    }

    /**
     * <p>
     * Getter for the member subprime
     * </p>
     * 
     * @see java.security.interfaces.DSAParams#getQ()
     */
    @Override
    public BigInteger getQ() {
        return subprime;
    }
}
