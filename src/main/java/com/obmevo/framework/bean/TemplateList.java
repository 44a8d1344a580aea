package com.obmevo.framework.bean;

import java.util.ArrayList;

/**
 * The templates of one template file, in file order.
 */
public class TemplateList extends ArrayList<BaseTemplate> {
}
