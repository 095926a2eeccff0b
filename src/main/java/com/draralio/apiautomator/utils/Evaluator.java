/*
 * Comparison operators and first/last selectors, each paired with its textual symbol.
 */
package com.draralio.apiautomator.utils;

public enum Evaluator {
    GTE(">="),LTE("<="),EQUALS("="),GT(">"),LT("<"),LAST("last"),FIRST("first");
    String symbol;

    Evaluator(String symbol) {
        this.symbol=symbol;
    }
}
