package com.dalnovan.player.tone;

/**
 * Holds one preset selection and the per-band adjustments that preset produces for five bands.
 * presetIndex and the band values only agree once applyPreset has run for the current index.
 */
public class ToneLevels {
  /**
   * Presets 0 to 4 are handled by applyPreset. Any other value is stored as is, but applyPreset
   * writes nothing for it.
   */
  public int presetIndex ;

  public BandSettings bass;
  public BandSettings lowMid;
  public BandSettings mid;
  public BandSettings highMid;
  public BandSettings treble;

  /**
   * Selects index 2, the all-zero preset, but does not call applyPreset. Each band keeps whatever
   * BandSettings' own constructor gives it until setPreset or applyPreset is called.
   */
  public ToneLevels(){
      presetIndex = 2 ;
      bass = new BandSettings();
      lowMid = new BandSettings();
      mid = new BandSettings();
      highMid = new BandSettings();
      treble = new BandSettings();
  }

  // Writes the per-band adjustments of the selected preset; unknown indexes leave the bands unchanged.
  public void applyPreset(){
      // Each handled case writes all seventeen fields of all five bands, so switching presets
      // never leaves a value from the previous one behind. A new preset needs its own full case
      // for the same reason, since a partial case would keep stale values. Only gainDelta differs
      // between presets. Every other delta is the string "0", and orderDelta is the int 0.
      switch(this.presetIndex){
          // Preset 0 tilts furthest away from bass: bass -0.2, mid +0.1, high-mid +0.2. Low-mid
          // and treble stay at 0.
          case 0:
              this.bass.gainDelta = "-0.2";
              this.bass.biasDelta ="0";
              this.bass.attackDelta ="0";
              this.bass.thresholdDelta ="0";
              this.bass.ratioDelta ="0";
              this.bass.kneeDelta ="0";
              this.bass.releaseDelta ="0";
              this.bass.frequencyDelta ="0";
              this.bass.offsetDelta ="0";
              this.bass.floorDelta ="0";
              this.bass.coefficientDelta ="0";
              this.bass.depthDelta ="0";
              this.bass.shiftDelta ="0";
              this.bass.floorDbDelta ="0";
              this.bass.mixDelta ="0";
              this.bass.stepDelta ="0";
              this.bass.orderDelta = 0;

              this.lowMid.gainDelta = "0";
              this.lowMid.biasDelta ="0";
              this.lowMid.attackDelta ="0";
              this.lowMid.thresholdDelta ="0";
              this.lowMid.ratioDelta ="0";
              this.lowMid.kneeDelta ="0";
              this.lowMid.releaseDelta ="0";
              this.lowMid.frequencyDelta ="0";
              this.lowMid.offsetDelta ="0";
              this.lowMid.floorDelta ="0";
              this.lowMid.coefficientDelta ="0";
              this.lowMid.depthDelta ="0";
              this.lowMid.shiftDelta ="0";
              this.lowMid.floorDbDelta ="0";
              this.lowMid.mixDelta ="0";
              this.lowMid.stepDelta ="0";
              this.lowMid.orderDelta = 0;

              this.mid.gainDelta = "0.1";
              this.mid.biasDelta ="0";
              this.mid.attackDelta ="0";
              this.mid.thresholdDelta ="0";
              this.mid.ratioDelta ="0";
              this.mid.kneeDelta ="0";
              this.mid.releaseDelta ="0";
              this.mid.frequencyDelta ="0";
              this.mid.offsetDelta ="0";
              this.mid.floorDelta ="0";
              this.mid.coefficientDelta ="0";
              this.mid.depthDelta ="0";
              this.mid.shiftDelta ="0";
              this.mid.floorDbDelta ="0";
              this.mid.mixDelta ="0";
              this.mid.stepDelta ="0";
              this.mid.orderDelta = 0;

              this.highMid.gainDelta = "0.2";
              this.highMid.biasDelta ="0";
              this.highMid.attackDelta ="0";
              this.highMid.thresholdDelta ="0";
              this.highMid.ratioDelta ="0";
              this.highMid.kneeDelta ="0";
              this.highMid.releaseDelta ="0";
              this.highMid.frequencyDelta ="0";
              this.highMid.offsetDelta ="0";
              this.highMid.floorDelta ="0";
              this.highMid.coefficientDelta ="0";
              this.highMid.depthDelta ="0";
              this.highMid.shiftDelta ="0";
              this.highMid.floorDbDelta ="0";
              this.highMid.mixDelta ="0";
              this.highMid.stepDelta ="0";
              this.highMid.orderDelta = 0;

              this.treble.gainDelta = "0";
              this.treble.biasDelta ="0";
              this.treble.attackDelta ="0";
              this.treble.thresholdDelta ="0";
              this.treble.ratioDelta ="0";
              this.treble.kneeDelta ="0";
              this.treble.releaseDelta ="0";
              this.treble.frequencyDelta ="0";
              this.treble.offsetDelta ="0";
              this.treble.floorDelta ="0";
              this.treble.coefficientDelta ="0";
              this.treble.depthDelta ="0";
              this.treble.shiftDelta ="0";
              this.treble.floorDbDelta ="0";
              this.treble.mixDelta ="0";
              this.treble.stepDelta ="0";
              this.treble.orderDelta = 0;
              break;
          // Preset 1 is half of preset 0: bass -0.1, mid +0.05, high-mid +0.1.
          case 1:
              this.bass.gainDelta = "-0.1";
              this.bass.biasDelta ="0";
              this.bass.attackDelta ="0";
              this.bass.thresholdDelta ="0";
              this.bass.ratioDelta ="0";
              this.bass.kneeDelta ="0";
              this.bass.releaseDelta ="0";
              this.bass.frequencyDelta ="0";
              this.bass.offsetDelta ="0";
              this.bass.floorDelta ="0";
              this.bass.coefficientDelta ="0";
              this.bass.depthDelta ="0";
              this.bass.shiftDelta ="0";
              this.bass.floorDbDelta ="0";
              this.bass.mixDelta ="0";
              this.bass.stepDelta ="0";
              this.bass.orderDelta = 0;

              this.lowMid.gainDelta = "0";
              this.lowMid.biasDelta ="0";
              this.lowMid.attackDelta ="0";
              this.lowMid.thresholdDelta ="0";
              this.lowMid.ratioDelta ="0";
              this.lowMid.kneeDelta ="0";
              this.lowMid.releaseDelta ="0";
              this.lowMid.frequencyDelta ="0";
              this.lowMid.offsetDelta ="0";
              this.lowMid.floorDelta ="0";
              this.lowMid.coefficientDelta ="0";
              this.lowMid.depthDelta ="0";
              this.lowMid.shiftDelta ="0";
              this.lowMid.floorDbDelta ="0";
              this.lowMid.mixDelta ="0";
              this.lowMid.stepDelta ="0";
              this.lowMid.orderDelta = 0;

              this.mid.gainDelta = "0.05";
              this.mid.biasDelta ="0";
              this.mid.attackDelta ="0";
              this.mid.thresholdDelta ="0";
              this.mid.ratioDelta ="0";
              this.mid.kneeDelta ="0";
              this.mid.releaseDelta ="0";
              this.mid.frequencyDelta ="0";
              this.mid.offsetDelta ="0";
              this.mid.floorDelta ="0";
              this.mid.coefficientDelta ="0";
              this.mid.depthDelta ="0";
              this.mid.shiftDelta ="0";
              this.mid.floorDbDelta ="0";
              this.mid.mixDelta ="0";
              this.mid.stepDelta ="0";
              this.mid.orderDelta = 0;

              this.highMid.gainDelta = "0.1";
              this.highMid.biasDelta ="0";
              this.highMid.attackDelta ="0";
              this.highMid.thresholdDelta ="0";
              this.highMid.ratioDelta ="0";
              this.highMid.kneeDelta ="0";
              this.highMid.releaseDelta ="0";
              this.highMid.frequencyDelta ="0";
              this.highMid.offsetDelta ="0";
              this.highMid.floorDelta ="0";
              this.highMid.coefficientDelta ="0";
              this.highMid.depthDelta ="0";
              this.highMid.shiftDelta ="0";
              this.highMid.floorDbDelta ="0";
              this.highMid.mixDelta ="0";
              this.highMid.stepDelta ="0";
              this.highMid.orderDelta = 0;

              this.treble.gainDelta = "0";
              this.treble.biasDelta ="0";
              this.treble.attackDelta ="0";
              this.treble.thresholdDelta ="0";
              this.treble.ratioDelta ="0";
              this.treble.kneeDelta ="0";
              this.treble.releaseDelta ="0";
              this.treble.frequencyDelta ="0";
              this.treble.offsetDelta ="0";
              this.treble.floorDelta ="0";
              this.treble.coefficientDelta ="0";
              this.treble.depthDelta ="0";
              this.treble.shiftDelta ="0";
              this.treble.floorDbDelta ="0";
              this.treble.mixDelta ="0";
              this.treble.stepDelta ="0";
              this.treble.orderDelta = 0;
              break;
          // Preset 2 is neutral, with every delta in every band at zero. The constructor selects
          // this index.
          case 2:
            this.bass.gainDelta = "0";
            this.bass.biasDelta ="0";
            this.bass.attackDelta ="0";
            this.bass.thresholdDelta ="0";
            this.bass.ratioDelta ="0";
            this.bass.kneeDelta ="0";
            this.bass.releaseDelta ="0";
            this.bass.frequencyDelta ="0";
            this.bass.offsetDelta ="0";
            this.bass.floorDelta ="0";
            this.bass.coefficientDelta ="0";
            this.bass.depthDelta ="0";
            this.bass.shiftDelta ="0";
            this.bass.floorDbDelta ="0";
            this.bass.mixDelta ="0";
            this.bass.stepDelta ="0";
            this.bass.orderDelta = 0;

            this.lowMid.gainDelta = "0";
            this.lowMid.biasDelta ="0";
            this.lowMid.attackDelta ="0";
            this.lowMid.thresholdDelta ="0";
            this.lowMid.ratioDelta ="0";
            this.lowMid.kneeDelta ="0";
            this.lowMid.releaseDelta ="0";
            this.lowMid.frequencyDelta ="0";
            this.lowMid.offsetDelta ="0";
            this.lowMid.floorDelta ="0";
            this.lowMid.coefficientDelta ="0";
            this.lowMid.depthDelta ="0";
            this.lowMid.shiftDelta ="0";
            this.lowMid.floorDbDelta ="0";
            this.lowMid.mixDelta ="0";
            this.lowMid.stepDelta ="0";
            this.lowMid.orderDelta = 0;

            this.mid.gainDelta = "0";
            this.mid.biasDelta ="0";
            this.mid.attackDelta ="0";
            this.mid.thresholdDelta ="0";
            this.mid.ratioDelta ="0";
            this.mid.kneeDelta ="0";
            this.mid.releaseDelta ="0";
            this.mid.frequencyDelta ="0";
            this.mid.offsetDelta ="0";
            this.mid.floorDelta ="0";
            this.mid.coefficientDelta ="0";
            this.mid.depthDelta ="0";
            this.mid.shiftDelta ="0";
            this.mid.floorDbDelta ="0";
            this.mid.mixDelta ="0";
            this.mid.stepDelta ="0";
            this.mid.orderDelta = 0;

            this.highMid.gainDelta = "0";
            this.highMid.biasDelta ="0";
            this.highMid.attackDelta ="0";
            this.highMid.thresholdDelta ="0";
            this.highMid.ratioDelta ="0";
            this.highMid.kneeDelta ="0";
            this.highMid.releaseDelta ="0";
            this.highMid.frequencyDelta ="0";
            this.highMid.offsetDelta ="0";
            this.highMid.floorDelta ="0";
            this.highMid.coefficientDelta ="0";
            this.highMid.depthDelta ="0";
            this.highMid.shiftDelta ="0";
            this.highMid.floorDbDelta ="0";
            this.highMid.mixDelta ="0";
            this.highMid.stepDelta ="0";
            this.highMid.orderDelta = 0;

            this.treble.gainDelta = "0";
            this.treble.biasDelta ="0";
            this.treble.attackDelta ="0";
            this.treble.thresholdDelta ="0";
            this.treble.ratioDelta ="0";
            this.treble.kneeDelta ="0";
            this.treble.releaseDelta ="0";
            this.treble.frequencyDelta ="0";
            this.treble.offsetDelta ="0";
            this.treble.floorDelta ="0";
            this.treble.coefficientDelta ="0";
            this.treble.depthDelta ="0";
            this.treble.shiftDelta ="0";
            this.treble.floorDbDelta ="0";
            this.treble.mixDelta ="0";
            this.treble.stepDelta ="0";
            this.treble.orderDelta = 0;
            break;
          // Preset 3 mirrors preset 1: bass +0.1, mid -0.05, high-mid -0.1.
          case 3:
            this.bass.gainDelta = "0.1";
            this.bass.biasDelta ="0";
            this.bass.attackDelta ="0";
            this.bass.thresholdDelta ="0";
            this.bass.ratioDelta ="0";
            this.bass.kneeDelta ="0";
            this.bass.releaseDelta ="0";
            this.bass.frequencyDelta ="0";
            this.bass.offsetDelta ="0";
            this.bass.floorDelta ="0";
            this.bass.coefficientDelta ="0";
            this.bass.depthDelta ="0";
            this.bass.shiftDelta ="0";
            this.bass.floorDbDelta ="0";
            this.bass.mixDelta ="0";
            this.bass.stepDelta ="0";
            this.bass.orderDelta = 0;

            this.lowMid.gainDelta = "0";
            this.lowMid.biasDelta ="0";
            this.lowMid.attackDelta ="0";
            this.lowMid.thresholdDelta ="0";
            this.lowMid.ratioDelta ="0";
            this.lowMid.kneeDelta ="0";
            this.lowMid.releaseDelta ="0";
            this.lowMid.frequencyDelta ="0";
            this.lowMid.offsetDelta ="0";
            this.lowMid.floorDelta ="0";
            this.lowMid.coefficientDelta ="0";
            this.lowMid.depthDelta ="0";
            this.lowMid.shiftDelta ="0";
            this.lowMid.floorDbDelta ="0";
            this.lowMid.mixDelta ="0";
            this.lowMid.stepDelta ="0";
            this.lowMid.orderDelta = 0;

            this.mid.gainDelta = "-0.05";
            this.mid.biasDelta ="0";
            this.mid.attackDelta ="0";
            this.mid.thresholdDelta ="0";
            this.mid.ratioDelta ="0";
            this.mid.kneeDelta ="0";
            this.mid.releaseDelta ="0";
            this.mid.frequencyDelta ="0";
            this.mid.offsetDelta ="0";
            this.mid.floorDelta ="0";
            this.mid.coefficientDelta ="0";
            this.mid.depthDelta ="0";
            this.mid.shiftDelta ="0";
            this.mid.floorDbDelta ="0";
            this.mid.mixDelta ="0";
            this.mid.stepDelta ="0";
            this.mid.orderDelta = 0;

            this.highMid.gainDelta = "-0.1";
            this.highMid.biasDelta ="0";
            this.highMid.attackDelta ="0";
            this.highMid.thresholdDelta ="0";
            this.highMid.ratioDelta ="0";
            this.highMid.kneeDelta ="0";
            this.highMid.releaseDelta ="0";
            this.highMid.frequencyDelta ="0";
            this.highMid.offsetDelta ="0";
            this.highMid.floorDelta ="0";
            this.highMid.coefficientDelta ="0";
            this.highMid.depthDelta ="0";
            this.highMid.shiftDelta ="0";
            this.highMid.floorDbDelta ="0";
            this.highMid.mixDelta ="0";
            this.highMid.stepDelta ="0";
            this.highMid.orderDelta = 0;

            this.treble.gainDelta = "0";
            this.treble.biasDelta ="0";
            this.treble.attackDelta ="0";
            this.treble.thresholdDelta ="0";
            this.treble.ratioDelta ="0";
            this.treble.kneeDelta ="0";
            this.treble.releaseDelta ="0";
            this.treble.frequencyDelta ="0";
            this.treble.offsetDelta ="0";
            this.treble.floorDelta ="0";
            this.treble.coefficientDelta ="0";
            this.treble.depthDelta ="0";
            this.treble.shiftDelta ="0";
            this.treble.floorDbDelta ="0";
            this.treble.mixDelta ="0";
            this.treble.stepDelta ="0";
            this.treble.orderDelta = 0;
            break;
          // Preset 4 mirrors preset 0: bass +0.2, mid -0.1, high-mid -0.2. From preset 0 to 4 the
          // bass gain rises in steps of 0.1 while mid and high-mid fall. Low-mid and treble never
          // move.
          case 4:
            this.bass.gainDelta = "0.2";
            this.bass.biasDelta ="0";
            this.bass.attackDelta ="0";
            this.bass.thresholdDelta ="0";
            this.bass.ratioDelta ="0";
            this.bass.kneeDelta ="0";
            this.bass.releaseDelta ="0";
            this.bass.frequencyDelta ="0";
            this.bass.offsetDelta ="0";
            this.bass.floorDelta ="0";
            this.bass.coefficientDelta ="0";
            this.bass.depthDelta ="0";
            this.bass.shiftDelta ="0";
            this.bass.floorDbDelta ="0";
            this.bass.mixDelta ="0";
            this.bass.stepDelta ="0";
            this.bass.orderDelta = 0;

            this.lowMid.gainDelta = "0";
            this.lowMid.biasDelta ="0";
            this.lowMid.attackDelta ="0";
            this.lowMid.thresholdDelta ="0";
            this.lowMid.ratioDelta ="0";
            this.lowMid.kneeDelta ="0";
            this.lowMid.releaseDelta ="0";
            this.lowMid.frequencyDelta ="0";
            this.lowMid.offsetDelta ="0";
            this.lowMid.floorDelta ="0";
            this.lowMid.coefficientDelta ="0";
            this.lowMid.depthDelta ="0";
            this.lowMid.shiftDelta ="0";
            this.lowMid.floorDbDelta ="0";
            this.lowMid.mixDelta ="0";
            this.lowMid.stepDelta ="0";
            this.lowMid.orderDelta = 0;

            this.mid.gainDelta = "-0.1";
            this.mid.biasDelta ="0";
            this.mid.attackDelta ="0";
            this.mid.thresholdDelta ="0";
            this.mid.ratioDelta ="0";
            this.mid.kneeDelta ="0";
            this.mid.releaseDelta ="0";
            this.mid.frequencyDelta ="0";
            this.mid.offsetDelta ="0";
            this.mid.floorDelta ="0";
            this.mid.coefficientDelta ="0";
            this.mid.depthDelta ="0";
            this.mid.shiftDelta ="0";
            this.mid.floorDbDelta ="0";
            this.mid.mixDelta ="0";
            this.mid.stepDelta ="0";
            this.mid.orderDelta = 0;

            this.highMid.gainDelta = "-0.2";
            this.highMid.biasDelta ="0";
            this.highMid.attackDelta ="0";
            this.highMid.thresholdDelta ="0";
            this.highMid.ratioDelta ="0";
            this.highMid.kneeDelta ="0";
            this.highMid.releaseDelta ="0";
            this.highMid.frequencyDelta ="0";
            this.highMid.offsetDelta ="0";
            this.highMid.floorDelta ="0";
            this.highMid.coefficientDelta ="0";
            this.highMid.depthDelta ="0";
            this.highMid.shiftDelta ="0";
            this.highMid.floorDbDelta ="0";
            this.highMid.mixDelta ="0";
            this.highMid.stepDelta ="0";
            this.highMid.orderDelta = 0;

            this.treble.gainDelta = "0";
            this.treble.biasDelta ="0";
            this.treble.attackDelta ="0";
            this.treble.thresholdDelta ="0";
            this.treble.ratioDelta ="0";
            this.treble.kneeDelta ="0";
            this.treble.releaseDelta ="0";
            this.treble.frequencyDelta ="0";
            this.treble.offsetDelta ="0";
            this.treble.floorDelta ="0";
            this.treble.coefficientDelta ="0";
            this.treble.depthDelta ="0";
            this.treble.shiftDelta ="0";
            this.treble.floorDbDelta ="0";
            this.treble.mixDelta ="0";
            this.treble.stepDelta ="0";
            this.treble.orderDelta = 0;
            break;
      }
  }

  /**
   * Stores the index before applying it because applyPreset reads presetIndex. An index outside 0
   * to 4 is still stored, which leaves presetIndex naming a preset the bands do not reflect.
   */
  public void setPreset(int presetIndex){
      this.presetIndex = presetIndex;
      applyPreset();
  }

  /**
   * Copies the index and each band's values into this object's existing BandSettings instances, so
   * anyone holding this.bass or another band keeps seeing current values. applyPreset is not
   * called, so the bands come from the source even if they were edited after its preset was
   * applied. A null argument throws NullPointerException.
   */
  public void copyFrom(ToneLevels levels){
      this.presetIndex = levels.presetIndex;
      this.bass.copyFrom(levels.bass);
      this.lowMid.copyFrom(levels.lowMid);
      this.mid.copyFrom(levels.mid);
      this.highMid.copyFrom(levels.highMid);
      this.treble.copyFrom(levels.treble);
  }


}
