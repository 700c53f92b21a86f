/*
 * Empty model for the home fragment contract, holding no state or behaviour.
 */
package com.lanvalio.hongjie.mvp.model;

import com.lanvalio.hongjie.mvp.contract.HomeFragmentContract;

public class HomeFragmentModel implements HomeFragmentContract.Model {
}
