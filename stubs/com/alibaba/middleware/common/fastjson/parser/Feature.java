// Stand-in for the relocated JSON library API (package com.alibaba.middleware.common.fastjson),
// which no registry serves. Parser options; the tree only passes an empty array of them, so no
// constant is declared.
package com.alibaba.middleware.common.fastjson.parser;

/**
 * Empty, unlike fastjson's.
 */
public enum Feature {
}
