/*
 * Holds one monster frame's stats and its list of part definitions, found by id in the parallel
 * tables TileMap.monsterDefIds and TileMap.monsterDefs. The main constructor stores the table
 * entries themselves. The copy constructor builds a new MonsterDef for each part from the table
 * entry whose id matches, so a copy's parts are objects separate from the table's. Both
 * constructors need TileMap's tables filled before any frame is built.
 */
package GalvoLia;

final class PartFrame {
   public int kind;
   private int state;
   public int maxLife;
   public int maxMana;
   public int width;
   public int height;
   public int expDrop;
   private int counter;
   public int dropId;
   private int timer;
   public String label;
   public MonsterDef[] parts;

   /**
    * The initial state, counter, drop id and timer arguments are ignored; state starts at 1 and
    * the rest at 0. expDrop is the exp a kill drops.
    */
   PartFrame(int kind, int initialState, int maxLife, int maxMana, int width, int height, int expDrop, int initialCounter, int initialDropId, int initialTimer, String label, int[] partIds) {
      this.kind = kind;
      this.state = 1;
      this.maxLife = maxLife;
      this.maxMana = maxMana;
      this.width = width;
      this.height = height;
      this.expDrop = expDrop;
      this.counter = 0;
      this.dropId = 0;
      this.timer = 0;
      this.label = label;
      if (partIds == null) {
         this.parts = null;
      } else {
         int length = partIds.length;
         this.parts = new MonsterDef[length];

         for(int index = 0; index < length; ++index) {
            int partId = partIds[index];
            // Each id must be in TileMap.monsterDefIds; an unknown id gives -1 and the array access
            // throws.
            int defIndex = indexOf(partId, TileMap.monsterDefIds);
            this.parts[index] = TileMap.monsterDefs[defIndex];
         }

      }
   }

   /**
    * Copies every scalar field, including the other frame's current state, counter, drop id and
    * timer, and a null parts array stays null. Each part is looked up again by its id, so an id
    * missing from the table throws here as well.
    */
   PartFrame(PartFrame other) {
      this.kind = other.kind;
      this.state = other.state;
      this.maxLife = other.maxLife;
      this.maxMana = other.maxMana;
      this.width = other.width;
      this.height = other.height;
      this.expDrop = other.expDrop;
      this.counter = other.counter;
      this.dropId = other.dropId;
      this.timer = other.timer;
      this.label = other.label;
      if (other.parts == null) {
         this.parts = null;
      } else {
         int length = other.parts.length;
         this.parts = new MonsterDef[length];

         for(int index = 0; index < length; ++index) {
            int defIndex = indexOf(other.parts[index].id, TileMap.monsterDefIds);
            this.parts[index] = new MonsterDef(TileMap.monsterDefs[defIndex]);
         }

      }
   }

   /**
    * Linear search that returns the first matching index, or -1 when the value is absent; for
    * values {7, 9, 9} and 9 it returns 1.
    */
   private static int indexOf(int value, int[] values) {
      for(int index = 0; index < values.length; ++index) {
         if (value == values[index]) {
            return index;
         }
      }

      return -1;
   }
}
