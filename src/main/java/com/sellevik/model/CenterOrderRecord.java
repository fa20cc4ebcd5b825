package com.sellevik.model;

/**
 * One step of a centre order's record: the same fields as an order's log step.
 */
public class CenterOrderRecord extends OrderLog {
}
