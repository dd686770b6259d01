package com.ly.gjcar.driver.placeholder;

/**
 * Empty class with no fields or methods; it carries no state or behaviour.
 */
public class Placeholder {
}
