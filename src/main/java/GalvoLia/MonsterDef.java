package GalvoLia;

/**
 * One attack of a unit (an entry of PartFrame.parts): the reach in x and in depth within which the
 * unit starts it, the action it plays and the damage it deals to the hero. The fifth and seventh
 * arguments are 0 in every table entry and are not kept.
 */
final class MonsterDef {
   public int id;
   public int rangeX;
   public int rangeY;
   public int action;
   public int power;

   /**
    * unused and unused2 are dropped; only five values are kept.
    */
   MonsterDef(int id, int rangeX, int rangeY, int action, int unused, int power, int unused2) {
      this.id = id;
      this.rangeX = rangeX;
      this.rangeY = rangeY;
      this.action = action;
      this.power = power;
   }

   /**
    * All kept fields are ints, so the copy and other change independently.
    */
   MonsterDef(MonsterDef other) {
      this.id = other.id;
      this.rangeX = other.rangeX;
      this.rangeY = other.rangeY;
      this.action = other.action;
      this.power = other.power;
   }
}
