package com.quanovia.quanovia;

/**
 * * This class is used to trigger data binding to create the right data binder mapper.
 * * <p>
 * * Currently, it creates DataBinderMapperImpl class.
 * * <p>
 * * This class should not be used in code.
 */
public class DataBindingTriggerClass {
}
