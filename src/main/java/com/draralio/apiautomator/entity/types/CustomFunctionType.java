/*
 * Maps four custom-function kinds to fixed integer ids 1 to 4, and looks a kind up again from its
 * id.
 */
package com.draralio.apiautomator.entity.types;

public enum CustomFunctionType {

    DefaultTestData(1), DefaultTestStep(2), CustomTestStep(3), CustomTestData(4);

    private final Integer id;

    CustomFunctionType(Integer id) {
        this.id = id;
    }

    /**
     * Returns null for any id outside 1..4; a null id throws NullPointerException when the switch
     * unboxes it.
     */
    public static CustomFunctionType getCustomFunctionType(Integer id) {
        switch (id) {
            case 1:
                return DefaultTestData;
            case 2:
                return DefaultTestStep;
            case 3:
                return CustomTestStep;
            case 4:
                return CustomTestData;
            default:
                return null;
        }
    }

    public Integer getId() {
        return id;
    }
}
