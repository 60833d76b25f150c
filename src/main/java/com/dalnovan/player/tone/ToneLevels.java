/*
 * Holds one BandSettings per band plus a preset index that picks one of five tables of per-band
 * adjustments. setPreset stores the index and calls applyPreset, which overwrites the bands'
 * fields from the chosen case. copyFrom takes another instance's index and band contents without
 * reapplying anything. The constructor only creates the bands and sets index 2, so band fields
 * keep BandSettings' own values until a preset is applied. The presets mirror one another around
 * 2: each volume in case 4 is the negation of case 0, and case 3 negates case 1.
 */
package com.dalnovan.player.tone;

public class ToneLevels {
  /**
   * Selects the case in applyPreset, and only 0 through 4 have one. Nothing checks the value on
   * assignment, so it can hold an index that no case matches.
   */
  public int presetIndex ;

  /**
   * Each band object is created once in the constructor and kept. applyPreset and copyFrom write
   * into it rather than replacing it, so a reference to it taken earlier still sees the current
   * values.
   */
  public BandSettings bass;
  public BandSettings lowMid;
  public BandSettings mid;
  public BandSettings highMid;
  public BandSettings treble;

  public ToneLevels(){
      // Index 2 is the case whose deltas are all zero, but the constructor does not call
      // applyPreset, so no band field is written here. Call setPreset(2) or applyPreset to fill
      // them.
      presetIndex = 2 ;
      // The five bands are distinct objects, so writing one never changes another.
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
      // for the same reason, since a partial case would keep stale values. Only volume differs
      // between presets. Every other delta is the string "0", and orderDelta is the int 0.
      switch(this.presetIndex){
          // Preset 0 spreads the bands widest: bass at "-0.2" and high-mid at "0.2" are 0.4 apart.
          // Only preset 4 matches that spread, with the signs reversed.
          case 0:
              this.bass.volume = "-0.2";
              this.bass.preampVolume ="0";
              this.bass.compGain ="0";
              this.bass.compThreshold ="0";
              this.bass.compRatio ="0";
              this.bass.compAttack ="0";
              this.bass.compRelease ="0";
              this.bass.filterCenter ="0";
              this.bass.filterQ ="0";
              this.bass.filterGain ="0";
              this.bass.filterS ="0";
              this.bass.secondFilterCenter ="0";
              this.bass.secondFilterQ ="0";
              this.bass.secondFilterGain ="0";
              this.bass.secondFilterS ="0";
              this.bass.stepDelta ="0";
              this.bass.orderDelta = 0;

              // Low-mid's volume is "0" in every case, as is treble's, so the presets move only
              // bass, mid and high-mid.
              this.lowMid.volume = "0";
              this.lowMid.preampVolume ="0";
              this.lowMid.compGain ="0";
              this.lowMid.compThreshold ="0";
              this.lowMid.compRatio ="0";
              this.lowMid.compAttack ="0";
              this.lowMid.compRelease ="0";
              this.lowMid.filterCenter ="0";
              this.lowMid.filterQ ="0";
              this.lowMid.filterGain ="0";
              this.lowMid.filterS ="0";
              this.lowMid.secondFilterCenter ="0";
              this.lowMid.secondFilterQ ="0";
              this.lowMid.secondFilterGain ="0";
              this.lowMid.secondFilterS ="0";
              this.lowMid.stepDelta ="0";
              this.lowMid.orderDelta = 0;

              this.mid.volume = "0.1";
              this.mid.preampVolume ="0";
              this.mid.compGain ="0";
              this.mid.compThreshold ="0";
              this.mid.compRatio ="0";
              this.mid.compAttack ="0";
              this.mid.compRelease ="0";
              this.mid.filterCenter ="0";
              this.mid.filterQ ="0";
              this.mid.filterGain ="0";
              this.mid.filterS ="0";
              this.mid.secondFilterCenter ="0";
              this.mid.secondFilterQ ="0";
              this.mid.secondFilterGain ="0";
              this.mid.secondFilterS ="0";
              this.mid.stepDelta ="0";
              this.mid.orderDelta = 0;

              // In every case high-mid's volume is the negation of bass's, and mid's is half of
              // high-mid's. Here that gives bass -0.2, high-mid 0.2 and mid 0.1.
              this.highMid.volume = "0.2";
              this.highMid.preampVolume ="0";
              this.highMid.compGain ="0";
              this.highMid.compThreshold ="0";
              this.highMid.compRatio ="0";
              this.highMid.compAttack ="0";
              this.highMid.compRelease ="0";
              this.highMid.filterCenter ="0";
              this.highMid.filterQ ="0";
              this.highMid.filterGain ="0";
              this.highMid.filterS ="0";
              this.highMid.secondFilterCenter ="0";
              this.highMid.secondFilterQ ="0";
              this.highMid.secondFilterGain ="0";
              this.highMid.secondFilterS ="0";
              this.highMid.stepDelta ="0";
              this.highMid.orderDelta = 0;

              this.treble.volume = "0";
              this.treble.preampVolume ="0";
              this.treble.compGain ="0";
              this.treble.compThreshold ="0";
              this.treble.compRatio ="0";
              this.treble.compAttack ="0";
              this.treble.compRelease ="0";
              this.treble.filterCenter ="0";
              this.treble.filterQ ="0";
              this.treble.filterGain ="0";
              this.treble.filterS ="0";
              this.treble.secondFilterCenter ="0";
              this.treble.secondFilterQ ="0";
              this.treble.secondFilterGain ="0";
              this.treble.secondFilterS ="0";
              this.treble.stepDelta ="0";
              this.treble.orderDelta = 0;
              break;
          // Preset 1 halves every volume of preset 0: bass "-0.1", mid "0.05", high-mid "0.1".
          case 1:
              this.bass.volume = "-0.1";
              this.bass.preampVolume ="0";
              this.bass.compGain ="0";
              this.bass.compThreshold ="0";
              this.bass.compRatio ="0";
              this.bass.compAttack ="0";
              this.bass.compRelease ="0";
              this.bass.filterCenter ="0";
              this.bass.filterQ ="0";
              this.bass.filterGain ="0";
              this.bass.filterS ="0";
              this.bass.secondFilterCenter ="0";
              this.bass.secondFilterQ ="0";
              this.bass.secondFilterGain ="0";
              this.bass.secondFilterS ="0";
              this.bass.stepDelta ="0";
              this.bass.orderDelta = 0;

              this.lowMid.volume = "0";
              this.lowMid.preampVolume ="0";
              this.lowMid.compGain ="0";
              this.lowMid.compThreshold ="0";
              this.lowMid.compRatio ="0";
              this.lowMid.compAttack ="0";
              this.lowMid.compRelease ="0";
              this.lowMid.filterCenter ="0";
              this.lowMid.filterQ ="0";
              this.lowMid.filterGain ="0";
              this.lowMid.filterS ="0";
              this.lowMid.secondFilterCenter ="0";
              this.lowMid.secondFilterQ ="0";
              this.lowMid.secondFilterGain ="0";
              this.lowMid.secondFilterS ="0";
              this.lowMid.stepDelta ="0";
              this.lowMid.orderDelta = 0;

              this.mid.volume = "0.05";
              this.mid.preampVolume ="0";
              this.mid.compGain ="0";
              this.mid.compThreshold ="0";
              this.mid.compRatio ="0";
              this.mid.compAttack ="0";
              this.mid.compRelease ="0";
              this.mid.filterCenter ="0";
              this.mid.filterQ ="0";
              this.mid.filterGain ="0";
              this.mid.filterS ="0";
              this.mid.secondFilterCenter ="0";
              this.mid.secondFilterQ ="0";
              this.mid.secondFilterGain ="0";
              this.mid.secondFilterS ="0";
              this.mid.stepDelta ="0";
              this.mid.orderDelta = 0;

              this.highMid.volume = "0.1";
              this.highMid.preampVolume ="0";
              this.highMid.compGain ="0";
              this.highMid.compThreshold ="0";
              this.highMid.compRatio ="0";
              this.highMid.compAttack ="0";
              this.highMid.compRelease ="0";
              this.highMid.filterCenter ="0";
              this.highMid.filterQ ="0";
              this.highMid.filterGain ="0";
              this.highMid.filterS ="0";
              this.highMid.secondFilterCenter ="0";
              this.highMid.secondFilterQ ="0";
              this.highMid.secondFilterGain ="0";
              this.highMid.secondFilterS ="0";
              this.highMid.stepDelta ="0";
              this.highMid.orderDelta = 0;

              this.treble.volume = "0";
              this.treble.preampVolume ="0";
              this.treble.compGain ="0";
              this.treble.compThreshold ="0";
              this.treble.compRatio ="0";
              this.treble.compAttack ="0";
              this.treble.compRelease ="0";
              this.treble.filterCenter ="0";
              this.treble.filterQ ="0";
              this.treble.filterGain ="0";
              this.treble.filterS ="0";
              this.treble.secondFilterCenter ="0";
              this.treble.secondFilterQ ="0";
              this.treble.secondFilterGain ="0";
              this.treble.secondFilterS ="0";
              this.treble.stepDelta ="0";
              this.treble.orderDelta = 0;
              break;
          // Preset 2 matches the constructor's default index. It writes "0" to every string field
          // and 0 to orderDelta in all five bands, so every band field ends up zero.
          case 2:
            this.bass.volume = "0";
            this.bass.preampVolume ="0";
            this.bass.compGain ="0";
            this.bass.compThreshold ="0";
            this.bass.compRatio ="0";
            this.bass.compAttack ="0";
            this.bass.compRelease ="0";
            this.bass.filterCenter ="0";
            this.bass.filterQ ="0";
            this.bass.filterGain ="0";
            this.bass.filterS ="0";
            this.bass.secondFilterCenter ="0";
            this.bass.secondFilterQ ="0";
            this.bass.secondFilterGain ="0";
            this.bass.secondFilterS ="0";
            this.bass.stepDelta ="0";
            this.bass.orderDelta = 0;

            this.lowMid.volume = "0";
            this.lowMid.preampVolume ="0";
            this.lowMid.compGain ="0";
            this.lowMid.compThreshold ="0";
            this.lowMid.compRatio ="0";
            this.lowMid.compAttack ="0";
            this.lowMid.compRelease ="0";
            this.lowMid.filterCenter ="0";
            this.lowMid.filterQ ="0";
            this.lowMid.filterGain ="0";
            this.lowMid.filterS ="0";
            this.lowMid.secondFilterCenter ="0";
            this.lowMid.secondFilterQ ="0";
            this.lowMid.secondFilterGain ="0";
            this.lowMid.secondFilterS ="0";
            this.lowMid.stepDelta ="0";
            this.lowMid.orderDelta = 0;

            this.mid.volume = "0";
            this.mid.preampVolume ="0";
            this.mid.compGain ="0";
            this.mid.compThreshold ="0";
            this.mid.compRatio ="0";
            this.mid.compAttack ="0";
            this.mid.compRelease ="0";
            this.mid.filterCenter ="0";
            this.mid.filterQ ="0";
            this.mid.filterGain ="0";
            this.mid.filterS ="0";
            this.mid.secondFilterCenter ="0";
            this.mid.secondFilterQ ="0";
            this.mid.secondFilterGain ="0";
            this.mid.secondFilterS ="0";
            this.mid.stepDelta ="0";
            this.mid.orderDelta = 0;

            this.highMid.volume = "0";
            this.highMid.preampVolume ="0";
            this.highMid.compGain ="0";
            this.highMid.compThreshold ="0";
            this.highMid.compRatio ="0";
            this.highMid.compAttack ="0";
            this.highMid.compRelease ="0";
            this.highMid.filterCenter ="0";
            this.highMid.filterQ ="0";
            this.highMid.filterGain ="0";
            this.highMid.filterS ="0";
            this.highMid.secondFilterCenter ="0";
            this.highMid.secondFilterQ ="0";
            this.highMid.secondFilterGain ="0";
            this.highMid.secondFilterS ="0";
            this.highMid.stepDelta ="0";
            this.highMid.orderDelta = 0;

            this.treble.volume = "0";
            this.treble.preampVolume ="0";
            this.treble.compGain ="0";
            this.treble.compThreshold ="0";
            this.treble.compRatio ="0";
            this.treble.compAttack ="0";
            this.treble.compRelease ="0";
            this.treble.filterCenter ="0";
            this.treble.filterQ ="0";
            this.treble.filterGain ="0";
            this.treble.filterS ="0";
            this.treble.secondFilterCenter ="0";
            this.treble.secondFilterQ ="0";
            this.treble.secondFilterGain ="0";
            this.treble.secondFilterS ="0";
            this.treble.stepDelta ="0";
            this.treble.orderDelta = 0;
            break;
          // Preset 3 negates preset 1: bass "0.1", mid "-0.05", high-mid "-0.1".
          case 3:
            this.bass.volume = "0.1";
            this.bass.preampVolume ="0";
            this.bass.compGain ="0";
            this.bass.compThreshold ="0";
            this.bass.compRatio ="0";
            this.bass.compAttack ="0";
            this.bass.compRelease ="0";
            this.bass.filterCenter ="0";
            this.bass.filterQ ="0";
            this.bass.filterGain ="0";
            this.bass.filterS ="0";
            this.bass.secondFilterCenter ="0";
            this.bass.secondFilterQ ="0";
            this.bass.secondFilterGain ="0";
            this.bass.secondFilterS ="0";
            this.bass.stepDelta ="0";
            this.bass.orderDelta = 0;

            this.lowMid.volume = "0";
            this.lowMid.preampVolume ="0";
            this.lowMid.compGain ="0";
            this.lowMid.compThreshold ="0";
            this.lowMid.compRatio ="0";
            this.lowMid.compAttack ="0";
            this.lowMid.compRelease ="0";
            this.lowMid.filterCenter ="0";
            this.lowMid.filterQ ="0";
            this.lowMid.filterGain ="0";
            this.lowMid.filterS ="0";
            this.lowMid.secondFilterCenter ="0";
            this.lowMid.secondFilterQ ="0";
            this.lowMid.secondFilterGain ="0";
            this.lowMid.secondFilterS ="0";
            this.lowMid.stepDelta ="0";
            this.lowMid.orderDelta = 0;

            // As in every other case, mid moves opposite to bass. Here bass goes up 0.1 and mid
            // goes down 0.05.
            this.mid.volume = "-0.05";
            this.mid.preampVolume ="0";
            this.mid.compGain ="0";
            this.mid.compThreshold ="0";
            this.mid.compRatio ="0";
            this.mid.compAttack ="0";
            this.mid.compRelease ="0";
            this.mid.filterCenter ="0";
            this.mid.filterQ ="0";
            this.mid.filterGain ="0";
            this.mid.filterS ="0";
            this.mid.secondFilterCenter ="0";
            this.mid.secondFilterQ ="0";
            this.mid.secondFilterGain ="0";
            this.mid.secondFilterS ="0";
            this.mid.stepDelta ="0";
            this.mid.orderDelta = 0;

            this.highMid.volume = "-0.1";
            this.highMid.preampVolume ="0";
            this.highMid.compGain ="0";
            this.highMid.compThreshold ="0";
            this.highMid.compRatio ="0";
            this.highMid.compAttack ="0";
            this.highMid.compRelease ="0";
            this.highMid.filterCenter ="0";
            this.highMid.filterQ ="0";
            this.highMid.filterGain ="0";
            this.highMid.filterS ="0";
            this.highMid.secondFilterCenter ="0";
            this.highMid.secondFilterQ ="0";
            this.highMid.secondFilterGain ="0";
            this.highMid.secondFilterS ="0";
            this.highMid.stepDelta ="0";
            this.highMid.orderDelta = 0;

            this.treble.volume = "0";
            this.treble.preampVolume ="0";
            this.treble.compGain ="0";
            this.treble.compThreshold ="0";
            this.treble.compRatio ="0";
            this.treble.compAttack ="0";
            this.treble.compRelease ="0";
            this.treble.filterCenter ="0";
            this.treble.filterQ ="0";
            this.treble.filterGain ="0";
            this.treble.filterS ="0";
            this.treble.secondFilterCenter ="0";
            this.treble.secondFilterQ ="0";
            this.treble.secondFilterGain ="0";
            this.treble.secondFilterS ="0";
            this.treble.stepDelta ="0";
            this.treble.orderDelta = 0;
            break;
          // Preset 4 negates preset 0 and doubles preset 3: bass "0.2", mid "-0.1", high-mid
          // "-0.2".
          case 4:
            this.bass.volume = "0.2";
            this.bass.preampVolume ="0";
            this.bass.compGain ="0";
            this.bass.compThreshold ="0";
            this.bass.compRatio ="0";
            this.bass.compAttack ="0";
            this.bass.compRelease ="0";
            this.bass.filterCenter ="0";
            this.bass.filterQ ="0";
            this.bass.filterGain ="0";
            this.bass.filterS ="0";
            this.bass.secondFilterCenter ="0";
            this.bass.secondFilterQ ="0";
            this.bass.secondFilterGain ="0";
            this.bass.secondFilterS ="0";
            this.bass.stepDelta ="0";
            this.bass.orderDelta = 0;

            this.lowMid.volume = "0";
            this.lowMid.preampVolume ="0";
            this.lowMid.compGain ="0";
            this.lowMid.compThreshold ="0";
            this.lowMid.compRatio ="0";
            this.lowMid.compAttack ="0";
            this.lowMid.compRelease ="0";
            this.lowMid.filterCenter ="0";
            this.lowMid.filterQ ="0";
            this.lowMid.filterGain ="0";
            this.lowMid.filterS ="0";
            this.lowMid.secondFilterCenter ="0";
            this.lowMid.secondFilterQ ="0";
            this.lowMid.secondFilterGain ="0";
            this.lowMid.secondFilterS ="0";
            this.lowMid.stepDelta ="0";
            this.lowMid.orderDelta = 0;

            this.mid.volume = "-0.1";
            this.mid.preampVolume ="0";
            this.mid.compGain ="0";
            this.mid.compThreshold ="0";
            this.mid.compRatio ="0";
            this.mid.compAttack ="0";
            this.mid.compRelease ="0";
            this.mid.filterCenter ="0";
            this.mid.filterQ ="0";
            this.mid.filterGain ="0";
            this.mid.filterS ="0";
            this.mid.secondFilterCenter ="0";
            this.mid.secondFilterQ ="0";
            this.mid.secondFilterGain ="0";
            this.mid.secondFilterS ="0";
            this.mid.stepDelta ="0";
            this.mid.orderDelta = 0;

            this.highMid.volume = "-0.2";
            this.highMid.preampVolume ="0";
            this.highMid.compGain ="0";
            this.highMid.compThreshold ="0";
            this.highMid.compRatio ="0";
            this.highMid.compAttack ="0";
            this.highMid.compRelease ="0";
            this.highMid.filterCenter ="0";
            this.highMid.filterQ ="0";
            this.highMid.filterGain ="0";
            this.highMid.filterS ="0";
            this.highMid.secondFilterCenter ="0";
            this.highMid.secondFilterQ ="0";
            this.highMid.secondFilterGain ="0";
            this.highMid.secondFilterS ="0";
            this.highMid.stepDelta ="0";
            this.highMid.orderDelta = 0;

            this.treble.volume = "0";
            this.treble.preampVolume ="0";
            this.treble.compGain ="0";
            this.treble.compThreshold ="0";
            this.treble.compRatio ="0";
            this.treble.compAttack ="0";
            this.treble.compRelease ="0";
            this.treble.filterCenter ="0";
            this.treble.filterQ ="0";
            this.treble.filterGain ="0";
            this.treble.filterS ="0";
            this.treble.secondFilterCenter ="0";
            this.treble.secondFilterQ ="0";
            this.treble.secondFilterGain ="0";
            this.treble.secondFilterS ="0";
            this.treble.stepDelta ="0";
            this.treble.orderDelta = 0;
            break;
      }
  }

  /**
   * The index is stored before applyPreset runs so that applyPreset reads the new value. With an
   * index outside 0 to 4, presetIndex changes but the bands keep the last matched preset's values,
   * and the two no longer agree. For example, setPreset(4) then setPreset(9) leaves bass volume at
   * "0.2" while presetIndex reads 9.
   */
  public void setPreset(int presetIndex){
      this.presetIndex = presetIndex;
      applyPreset();
  }

  /**
   * Takes the index and band contents from another instance without calling applyPreset, so values
   * written into the source's bands by hand come across as they are. A null argument throws
   * NullPointerException on the first line.
   */
  public void copyFrom(ToneLevels levels){
      this.presetIndex = levels.presetIndex;
      // Each band is filled through BandSettings.copyFrom into this instance's own object, so this
      // and levels keep separate BandSettings instances.
      this.bass.copyFrom(levels.bass);
      this.lowMid.copyFrom(levels.lowMid);
      this.mid.copyFrom(levels.mid);
      this.highMid.copyFrom(levels.highMid);
      this.treble.copyFrom(levels.treble);
  }


}
