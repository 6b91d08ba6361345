// Stand-in for an outside obfuscated class: the view model only calls its close().
package D

typealias d0_2 = java.io.Closeable
