/*
 * A single app-wide Otto event bus, shared as one instance through the singleton bean scope.
 */
package com.mivolia.sbg.morningnews.bean;

import com.squareup.otto.Bus;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class MyBus extends Bus {

}
