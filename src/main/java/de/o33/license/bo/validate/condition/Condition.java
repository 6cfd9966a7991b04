package de.o33.license.bo.validate.condition;

/**
 * A rule that a license must satisfy
 */
public interface Condition {

    /**
     * @return true if the license satisfies this condition, otherwise false
     */
    boolean isValid();

    /**
     * @return one sentence telling why the license does not satisfy this condition
     */
    String getError();
}
