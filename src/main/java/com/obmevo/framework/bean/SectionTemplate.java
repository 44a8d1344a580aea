package com.obmevo.framework.bean;

/**
 * A section heading (tag "section"). The app's subclass also parses the child templates of the
 * element and shows them under the heading.
 */
public class SectionTemplate extends BaseTemplate {
}
