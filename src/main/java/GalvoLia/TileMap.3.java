package GalvoLia;

/**
 * Final class with only public data fields and no methods, so any code holding an instance can
 * read, replace or change these arrays.
 */
public final class TileMap {
    /**
     * Not assigned in this class, so it stays null until something outside sets it.
     */
    public GameContext hero;
    /**
     * Holds a single entry, so its length is 1. Code that walks it as an array keeps working if
     * more values are added.
     */
    public int[] idTable = {12201};
    /**
     * The first argument of each line is an int literal split into groups by underscores. Java
     * ignores the underscores, so 2_04_11_01 is simply 2041101. Each literal must begin with a
     * nonzero digit. If the leading group were written as 01_..., Java would read the whole
     * literal as octal. The entries are listed in ascending order of that number, and the numbers
     * have gaps: 1_01_01_18 is followed by 1_02_11_01. So an entry's position cannot be worked out
     * from its number, and a new line has to be inserted at its numeric place to keep the order.
     * The largest value, 6_06_11_04 = 6061104, is far below the int limit. Lines with the same
     * speaker name before the full-width colon mostly share the same third argument, for example
     * 10001 for 芙蕾 and 10021 for 巴克.
     */
    public DialogueLine[] lines = {
            new DialogueLine(1_01_01_01, "战士甲：兄弟们，我们为了保卫我们的家园，为了勘克兰的荣誉。让这头的怪物死在我们的剑下吧！", 10011),
            new DialogueLine(1_01_01_02, "芙蕾：大家都退下，这个怪物交给我来对付。", 10001),
            new DialogueLine(1_01_01_03, "战士乙：一个女人在这里开什么玩笑！赶快退下。", 10011),
            new DialogueLine(1_01_01_04, "尤薙菲戈那：一帮小蝼蚁也敢在恶魔的面前得瑟真是自不量力，哈哈哈哈。前面的小姑娘你也要送死是吗？来来来我好久没有尝到女人的味道了~~", 10801),
            new DialogueLine(1_01_01_05, "芙蕾：你要不怕扎穿你那张臭嘴你就来试试。", 10001),
            new DialogueLine(1_01_01_06, "尤薙菲戈那：看不出你还有两下子。今天本想和你好好玩玩，可惜本尊还有更重要的事要办记住我的名字叫“尤薙菲戈那”，下次你就没有这么好的运气了。哈哈哈哈哈!", 10801),
            new DialogueLine(1_01_01_07, "芙蕾：尤薙菲戈那。。。。", 10001),
            new DialogueLine(1_01_01_08, "巴克：芙蕾你没事吧？那只大魔物呢？", 10021),
            new DialogueLine(1_01_01_09, "芙蕾：消失了，他好像有很重要的事要办。", 10001),
            new DialogueLine(1_01_01_10, "巴克：让他跑了，可恶！你没事就好。我带来了长老会的传信，长老让我转告你，要想消灭强力恶魔就要让你手中的这把嗜魔刃吸收更多恶魔的能量。只有这样才能发挥全力消灭掉恶魔的头领。", 10021),
            new DialogueLine(1_01_01_11, "芙蕾：原来长老给我的这把剑要这样使用，看来只有这样才能消灭尤薙菲戈那。", 10001),
            new DialogueLine(1_01_01_12, "巴克：喂，你在自言自语什么？", 10021),
            new DialogueLine(1_01_01_13, "士兵：报告将军。大事不好，一大批魔物出现在库硫特地区。", 10011),
            new DialogueLine(1_01_01_14, "巴克：这些家伙的速度真快呀！", 10021),
            new DialogueLine(1_01_01_15, "芙蕾：巴克这里就交给你了，我要去库硫特给这把利刃提升一下威力。", 10001),
            new DialogueLine(1_01_01_16, "巴克：呵呵我精力充沛的跑来竟然又让我去收拾残局，浪费我的青春呀…", 10021),
            new DialogueLine(1_01_01_17, "芙蕾：有感慨的功夫不如赶紧干活去，说不定还有机会能追上我~", 10001),
            new DialogueLine(1_01_01_18, "巴克：不要小看我巴克，一会我就会到你前面去。你赶紧出发吧哈哈哈哈哈", 10021),
            new DialogueLine(1_02_11_01, "怪物：看看是人类，有来送死的了哈哈哈~", 10501),
            new DialogueLine(1_02_11_02, "芙蕾：看来对手的情报也很及时呀，都出来迎接我了，那我就不能让你们失望了!", 10001),
            new DialogueLine(1_02_11_03, "怪物：我们也不会让你失望的~看你的样子就知道一定很好吃（流口水）", 10501),
            new DialogueLine(1_02_11_04, "芙蕾：确实好吃呦~可惜你们吃不到", 10001),
            new DialogueLine(1_02_11_05, "怪物：少废话，兄弟们上！", 10501),
            new DialogueLine(1_04_11_01, "基尔加丹：欧~看看是谁来了，一位姑娘！？我活着的时候经常能见到，到了这边还是头一次见到。", 10811),
            new DialogueLine(1_04_11_02, "芙蕾：看来你生前也是个好色之徒，不过你这次应该是最后一次见到女人了。", 10001),
            new DialogueLine(1_04_11_03, "基尔加丹：哈哈哈哈，小姑娘嘴很厉害呀，看来你是不知道你基尔加丹大爷有多厉害吧，你的小生命蝼蚁一样，我只要稍微动一动你就可以去冥界了", 10811),
            new DialogueLine(1_04_11_04, "芙蕾：说得那么悬乎，那我就要领教领教了。", 10001),
            new DialogueLine(2_04_11_01, "无头萨克：又来了一个你的同类。", 10821),
            new DialogueLine(2_04_11_02, "巴克：芙蕾你这回慢了！", 10021),
            new DialogueLine(2_04_11_03, "芙蕾：这不是赶上了吗，看来你们玩得很开心呀。那我就不打扰了", 10001),
            new DialogueLine(2_04_11_04, "无头萨克：站住，正好我和他一个人打着没什么乐趣。你们俩我一块收拾还能提起我一些兴致。", 10821),
            new DialogueLine(2_04_11_05, "巴克：铁皮桶别说大话，我们一个一个上，你可以二选一。省得你死后没法交差", 10021),
            new DialogueLine(2_04_11_06, "无头萨克：真是自不量力哈哈哈哈，难道你们想找机会逃跑？不过这样也好，那边的那个美人过来让我先祭祭宝刀。", 10821),
            new DialogueLine(2_04_11_07, "巴克：我勒个去，我以为会选我…我就这么没有魅力…失败呀…", 10021),
            new DialogueLine(2_04_11_08, "无头萨克：哈哈哈小子你的血不好喝，没有女人的血那么细滑鲜美。所以你的小命可以先留着。况且你也不能抛下这么个美人灰溜溜地逃走不是？ ", 10803),
            new DialogueLine(2_04_11_09, "芙蕾：刮目相看呀，别看你没头了，貌似脑子还很灵光。 ", 10001),
            new DialogueLine(2_04_11_10, "无头萨克：少扯没用的准备受死吧！ ", 10821),
            new DialogueLine(2_04_12_01, "巴克：看来我真的只是个配角…", 10021),
            new DialogueLine(2_04_12_02, "芙蕾：别这么说呀，你可是长老会里的近卫队长，我们可不能让你有半点伤害。这些小喽啰也不值得巴克长官动手呀。", 10001),
            new DialogueLine(2_04_12_03, "巴克：说的我怎么觉得还是那么别扭呀…", 10021),
            new DialogueLine(2_04_12_04, "士兵：巴克大人长老会要您现在回去一趟，说是有紧急的事找您。", 10011),
            new DialogueLine(2_04_12_05, "巴克：这都是什么事呀，好不容易出来一趟还没走多远就又被叫回去了。。。窝火呀", 10021),
            new DialogueLine(2_04_12_06, "芙蕾：看来长老确实有事找你，你有什么任务不如我先帮你解决。", 10001),
            new DialogueLine(2_04_12_07, "巴克：又抢我功劳！！", 10021),
            new DialogueLine(2_04_12_08, "芙蕾：这可是保卫家园，我们要让大陆早日和平。别老贪心功劳。", 10001),
            new DialogueLine(2_04_12_09, "巴克：恩，说的是。我正要去巴彻德尔克，那里也出现了大批的怪物如果不尽早消灭的话肯定会蔓延到边上的村庄。那时就对我们不利了。", 10021),
            new DialogueLine(2_04_12_10, "芙蕾：那我就替你走一趟，正好给我的宝刃升升级~~", 10001),
            new DialogueLine(2_04_12_11, "巴克：那拜托你了。", 10021),
            new DialogueLine(3_01_01_01, "芙蕾：这里还真荒凉，什么都没有。也不知道。。。。", 10001),
            new DialogueLine(3_04_11_01, "基尔加丹：好面熟呀，小姑娘。", 10811),
            new DialogueLine(3_04_11_02, "芙蕾：我叫芙蕾！", 10001),
            new DialogueLine(3_04_11_03, "基尔加丹：呵呵呵好名字可惜这个名字也不会给你带来什么真正的力量。", 10811),
            new DialogueLine(3_04_11_04, "芙蕾：手下败将！你还想被我打的屁滚尿流吗？。", 10001),
            new DialogueLine(3_04_11_05, "基尔加丹：嗷呜呜呜，我这回要杀了你！", 10811),
            new DialogueLine(3_04_12_01, "芙蕾：刚这个方向难道是…克磁。这离千年封印已经很近了它到底要干什么？", 10001),
            new DialogueLine(4_08_11_01, "无头萨克：什么人敢踏入我的领地？", 10821),
            new DialogueLine(4_08_11_02, "芙蕾：这是我们的土地，识相的话最好赶紧滚回你该去的地方去。", 10001),
            new DialogueLine(4_08_11_03, "无头萨克：小妞你活得不耐烦了！", 10821),
            new DialogueLine(4_08_12_01, "巴克：可赶上你了，你的英雄事迹都传遍半个大陆了。", 10021),
            new DialogueLine(4_08_12_02, "芙蕾：大人物来了~~~我帮你完成了不少艰巨的任务呀，记得回去要请我好好吃喝一下。", 10001),
            new DialogueLine(4_08_12_03, "巴克：既然你那么有战斗力那我们就帮你更上一层楼~长老会给你下达了新的指示。", 10021),
            new DialogueLine(4_08_12_04, "芙蕾：看看，看看，我就知道我很有魅力~~说说看又有什么新指示？", 10001),
            new DialogueLine(4_08_12_05, "巴克：这回可不轻松，你上次见到的那头怪物叫尤薙菲戈那。它是被千年封印恶魔的守护使。每当它的出现时，恶魔必将复活。长老们现在担心它去唤醒恶魔正在对封印加强法力，而给你的指示就是用手上这把嗜魔刃杀掉尤薙菲戈那阻止恶魔再临。", 10021),
            new DialogueLine(4_08_12_06, "芙蕾：哇，这就是说我是就是英雄了？", 10001),
            new DialogueLine(4_08_12_07, "巴克：可以这么说，但此次之行相当凶险长老让我叮嘱你一定多加小心。", 10021),
            new DialogueLine(4_08_12_08, "巴克：这回让你一个人过足英雄的瘾，我奉命要回长老会保护各位长老在施法时的安全。", 10021),
            new DialogueLine(4_08_12_09, "芙蕾：可惜这次大功只有我一个人的了~~", 10001),
            new DialogueLine(4_08_12_10, "巴克：别嘀咕了，我是不会放在心上的，我们赶紧行动吧。一路保重芙蕾。", 10021),
            new DialogueLine(5_01_01_01, "芙蕾：已经快到千年封印了，还没有见到他的影子…", 10001),
            new DialogueLine(5_05_11_01, "芙蕾：尤薙菲戈那，别妄想复活魔王。", 10001),
            new DialogueLine(5_05_11_02, "尤薙菲戈那：小姑娘，等等让我想想你叫芙蕾吧？你的勇气和精神很令我欣赏，要不要考虑加入我们的阵营？", 10801),
            new DialogueLine(5_05_11_03, "芙蕾：原来恶魔也有害怕的时候呀？", 10001),
            new DialogueLine(5_05_11_04, "尤薙菲戈那：呵呵呵我是给你一条活路，魔王弗鲁赛大人已经开始复活了，卑微的人类只能死去。看在你有些灵性的份上我可以赐一条活路。只要让我…", 10801),
            new DialogueLine(5_05_11_05, "芙蕾：别说了，你的死期以至还想用花言巧语骗我！", 10001),
            new DialogueLine(5_05_11_06, "尤薙菲戈那：我可没时间陪你玩,我还要为我们强大的援军指引道路!兄弟们杀了她!", 10801),
            new DialogueLine(5_05_12_01, "芙蕾：该死的尤薙菲戈那居然逃走了,还是先对付魔王弗鲁赛吧!", 10001),
            new DialogueLine(6_01_01_01, "芙蕾：这是最后的时刻了。拼上性命也要守护住我们的家园！", 10001),
            new DialogueLine(6_06_11_01, "芙蕾：你就是弗鲁赛?", 10001),
            new DialogueLine(6_06_11_02, "魔王弗鲁赛：不知死活的东西这时候敢出现在我面前，看来你是活得不耐烦了。", 10831),
            new DialogueLine(6_06_11_03, "芙蕾：这句话是我的台词才对呀。", 10001),
            new DialogueLine(6_06_11_04, "魔王弗鲁赛：那我就让你先尝尝死亡的滋味！ ", 10831),
    };
}
