/*
 * Carries one node's type, element name and expected value. It also holds an optional condition
 * type, an evaluator and the evaluation result. Lombok generates accessors, equals, hashCode,
 * toString and an all-fields constructor alongside the two partial constructors.
 */
package com.draralio.apiautomator.utils;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class NodeValue {
    /**
     * The condition type, evaluator and evaluation result stay null until set.
     */
    public NodeValue(NodeType nodeType, String elementName, String value) {
        this.nodeType = nodeType;
        this.elementName = elementName;
        this.value = value;
    }
    public NodeValue(NodeType nodeType, String elementName, String value, ConditionType conditionType) {
        this.nodeType = nodeType;
        this.elementName = elementName;
        this.value = value;
        this.conditionType = conditionType;
    }

    private NodeType nodeType;
    private String elementName;
    private String value;
    private ConditionType conditionType;
    private Evaluator evaluator;
    private String evalResult;

}
