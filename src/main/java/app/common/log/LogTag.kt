package app.common.log

/**
 * C'est une fonction d'extension pour Kotlin. Elle peut être appelée sur n'importe quel objet de type `Any`.
 * Son but est de fournir un tag de log concis et pertinent pour un objet, en utilisant le nom de sa classe.
 *
 * @return Le nom de la classe de l'objet, tronqué à 23 caractères si nécessaire.
 */
fun Any.logTag(): String {

    // `javaClass` est une propriété Kotlin qui donne la classe de l'objet à l'exécution.
    // `simpleName` retourne le nom de la classe sans le nom du package (ex: "MainActivity").
    val tag = javaClass.simpleName

    // Longueur maximale du tag : 23 caractères.
    val maxLength = 23

    // Si le nom de la classe est déjà plus court ou égal à la limite, le retourner directement.
    return if (tag.length <= maxLength) {
        // A name of 23 characters or fewer passes unchanged; a 30-character name keeps its first
        // 23. Anonymous classes have an empty simpleName, which gives an empty tag.
        tag
    } else {
        // Si le nom est trop long, le tronquer (`substring`) pour qu'il fasse exactement 23 caractères.
        tag.substring(0, maxLength)
    }
}
