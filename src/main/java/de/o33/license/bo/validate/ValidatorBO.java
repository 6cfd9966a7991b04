/*
 * Combines license conditions into one verdict. Conditions are collected through the constructors,
 * addCondition or setConditions; isValid requires every one to pass, and getErrors gathers the
 * messages of those that fail. Each query re-runs the conditions' isValid, so results reflect the
 * moment of the call.
 */
package de.o33.license.bo.validate;

import de.o33.license.bo.validate.condition.Condition;

import java.util.ArrayList;
import java.util.List;

import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class ValidatorBO {

    private List<Condition> conditions;

    public ValidatorBO() {
        this(new ArrayList<Condition>());
    }

    public void addCondition(Condition condition) {
        conditions.add(condition);
    }

    public ValidatorBO(List<Condition> conditions) {
        this.conditions = conditions;
    }

    /**
     * An empty condition list counts as valid, since allMatch is true on an empty stream;
     * evaluation stops at the first failing condition.
     */
    public boolean isValid() {
        return StreamSupport.stream(conditions)
                .allMatch(new Predicate<Condition>() {
                    @Override
                    public boolean test(Condition t) {
                        return t.isValid();
                    }
                });
    }

    /**
     * Returns messages in list order, one for each failing condition, and an empty list when all
     * pass.
     */
    public List<String> getErrors() {
        return StreamSupport.stream(conditions)
                .filter(new Predicate<Condition>() {
                    @Override
                    public boolean test(Condition t) {
                        return !t.isValid();
                    }
                }).map(new Function<Condition, String>() {
                    @Override
                    public String apply(Condition cd) {
                        return cd.getError();
                    }
                })
                .collect(Collectors.toList());
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }
}
