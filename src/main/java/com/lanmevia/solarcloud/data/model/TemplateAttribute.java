/*
 * Holds one template field as a numeric id and its display label.
 */
package com.lanmevia.solarcloud.data.model;

public class TemplateAttribute {

    /**
     * {
     * "id": 1,
     * "value": "三相电网A相电压"
     * }
     */

    public int id;
    public String value;
}
