/*
 * Empty model for the music massage fragment contract, with no state or behaviour.
 */
package com.lanvalio.hongjie.mvp.model;

import com.lanvalio.hongjie.mvp.contract.MusicMassageFragmentContract;

public class MusicMassageFragmentModel implements MusicMassageFragmentContract.Model {
}
